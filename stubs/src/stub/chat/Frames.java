/*
 * Stand-in for the vendor's chat servers (route, chat, attachment and offline-file servers), for
 * local runs and tests (not the real service). This file: the byte codec they share. Everything is
 * big-endian except the 64-bit message ids (sids) the chat server sends, which are little-endian.
 */
package stub.chat;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Frames {
    /** Packet fragment types: a whole message is BEGIN|END. */
    static final int BEGIN = 1, END = 2, MORE = 4;
    /** Largest datagram the client reads, and the data part of one packet fragment. */
    static final int MAX_DATAGRAM = 1416, MAX_FRAGMENT = 1400;

    private Frames() {
    }

    /** Writer; frame() fills the 2-byte length at the start. */
    static final class Out {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out u16(long v) {
            b.write((int) (v >>> 8));
            b.write((int) v);
            return this;
        }

        Out u32(long v) {
            return u16(v >>> 16).u16(v);
        }

        Out u64le(long v) {
            for (int i = 0; i < 8; i++) {
                b.write((int) (v >>> (8 * i)));
            }
            return this;
        }

        Out bytes(byte[] d) {
            b.writeBytes(d);
            return this;
        }

        /** A char[n] field: the UTF-8 bytes, cut or padded with zeros to n. */
        Out chars(String s, int n) {
            byte[] d = s.getBytes(StandardCharsets.UTF_8);
            b.write(d, 0, Math.min(d.length, n));
            for (int i = d.length; i < n; i++) {
                b.write(0);
            }
            return this;
        }

        /** u32 length + UTF-8 bytes. */
        Out text(String s) {
            byte[] d = s.getBytes(StandardCharsets.UTF_8);
            return u32(d.length).bytes(d);
        }

        byte[] bytes() {
            return b.toByteArray();
        }

        byte[] frame() {
            byte[] f = b.toByteArray();
            f[0] = (byte) (f.length >>> 8);
            f[1] = (byte) f.length;
            return f;
        }
    }

    /** Reader over a frame. */
    static final class In {
        private final byte[] d;
        private int p;

        In(byte[] d, int offset) {
            this.d = d;
            this.p = offset;
        }

        int u16() {
            int v = (d[p] & 0xFF) << 8 | d[p + 1] & 0xFF;
            p += 2;
            return v;
        }

        long u32() {
            return (long) u16() << 16 | u16();
        }

        long u64le() {
            long v = 0;
            for (int i = 7; i >= 0; i--) {
                v = v << 8 | d[p + i] & 0xFF;
            }
            p += 8;
            return v;
        }

        byte[] bytes(int n) {
            byte[] r = new byte[n];
            System.arraycopy(d, p, r, 0, n);
            p += n;
            return r;
        }

        /** A char[n] field, up to its first zero byte. */
        String chars(int n) {
            int end = p;
            while (end < p + n && d[end] != 0) {
                end++;
            }
            String s = new String(d, p, end - p, StandardCharsets.UTF_8);
            p += n;
            return s;
        }

        /** u32 length + UTF-8 bytes. */
        String text() {
            return new String(bytes((int) u32()), StandardCharsets.UTF_8);
        }

        /** Bytes up to a zero byte, which is consumed. */
        String cstring() {
            int end = p;
            while (end < d.length && d[end] != 0) {
                end++;
            }
            String s = new String(d, p, end - p, StandardCharsets.UTF_8);
            p = Math.min(end + 1, d.length);
            return s;
        }

        In skip(int n) {
            p += n;
            return this;
        }

        int remaining() {
            return d.length - p;
        }
    }

    /** The 12-byte header every frame starts with; the caller appends the rest. */
    static Out header(int cmd, long seq, long session) {
        return new Out().u16(0).u16(cmd).u32(seq).u32(session);
    }

    /** A 16-byte ack shape: header + one u32 (login replies of the file servers, their final acks). */
    static byte[] ack(int cmd, long value) {
        return header(cmd, 0, 0).u32(value).frame();
    }
}
