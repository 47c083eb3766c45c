/*
 * Stand-in for the vendor's chat servers (route, chat, attachment and offline-file servers), for
 * local runs and tests (not the real service). This file: the two TCP file servers. The attachment
 * server keeps pictures and voice (login 20000, upload 20004, download 20002, many requests per
 * connection); the offline-file server keeps files and video (upload 0x19, download 0x1D, one per
 * connection). Uploads resume from what is already stored; files live in a temp directory.
 */
package stub.chat;

import stub.chat.Frames.In;
import stub.chat.Frames.Out;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stub.chat.Frames.header;

final class FileServer implements Runnable {
    private final boolean attach;
    private final ChatServer chat;
    private final Path dir;
    private final ServerSocket server;
    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    /** Bytes a second a download goes at; 0: as fast as the link takes them. */
    volatile int downloadSpeed;
    private final ExecutorService connections = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "file server connection");
        t.setDaemon(true);
        return t;
    });

    /** A file as declared by its uploader; complete once all its bytes came and their MD5 matched. */
    private static final class Stored {
        final long size;
        final String md5;
        final Path path;
        volatile boolean complete;

        Stored(long size, String md5, Path path) {
            this.size = size;
            this.md5 = md5;
            this.path = path;
        }
    }

    /** attach: the attachment server, else the offline-file server. */
    FileServer(boolean attach, int port, ChatServer chat, Path dir) throws IOException {
        this.attach = attach;
        this.chat = chat;
        this.dir = Files.createDirectories(dir);
        this.server = new ServerSocket();
        server.bind(new InetSocketAddress(ChatServers.HOST, port));
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        connections.shutdownNow();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setSoTimeout(60_000); // a client gone silent gives up its connection (and any upload it holds)
                open.add(s);
                connections.execute(() -> serve(s));
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.err.println("file server: " + e);
                }
            }
        }
    }

    /** Stores a file the service sends, complete at once. */
    void put(long from, long fileId, File source) throws IOException {
        Stored st = new Stored(source.length(), "", dir.resolve(from + "_" + fileId));
        Files.copy(source.toPath(), st.path, StandardCopyOption.REPLACE_EXISTING);
        st.complete = true;
        files.put(from + "_" + fileId, st);
    }

    /** Forgets a stored file, as the service does when it expires. */
    void remove(long from, long fileId) {
        files.remove(from + "_" + fileId);
    }

    /** The stored file, once all of it came; else null. */
    File get(long from, long fileId) {
        Stored st = files.get(from + "_" + fileId);
        return st != null && st.complete ? st.path.toFile() : null;
    }

    private void serve(Socket socket) {
        try (socket; DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            OutputStream out = socket.getOutputStream();
            long user = -1;
            while (true) {
                byte[] f = new byte[in.readUnsignedShort()];
                in.readFully(f, 2, f.length - 2);
                In r = new In(f, 2);
                int cmd = r.u16();
                r.skip(8); // seq and session: 0 on these links
                if (attach && cmd == 20000) {
                    r.skip(4); // version
                    user = chat.checkLogin(r.chars(260), r.chars(36));
                    out.write(Frames.ack(20001, user < 0 ? 1 : 0));
                } else if (attach && cmd == 20004 && user >= 0) {
                    long from = r.u32(), to = r.u32(), fileId = r.u32(), size = r.u32();
                    String md5 = r.skip(4).chars(34);
                    in.readFully(new byte[(int) Math.min(4 * to, 4096)]); // the receivers
                    if (from != user) {
                        out.write(uploadReply(10, 0));
                        return;
                    }
                    if (!upload(from, fileId, size, md5, in, out)) {
                        return;
                    }
                } else if (attach && cmd == 20002 && user >= 0) {
                    long from = r.u32(), fileId = r.u32(), start = r.u32();
                    Stored st = files.get(from + "_" + fileId);
                    Out reply = header(20003, 0, 0);
                    if (st == null || !st.complete) {
                        out.write(reply.u32(4).u32(0).u32(start).frame()); // not there (yet)
                    } else if (start > st.size) {
                        out.write(reply.u32(2).u32(st.size).u32(0).frame()); // start again from 0
                    } else {
                        out.write(reply.u32(0).u32(st.size).u32(start).frame());
                        sendFrom(st, start, out);
                    }
                } else if (!attach && cmd == 0x19) {
                    long from = r.skip(4).u32(), to = r.u32(), fileId = r.u32(), size = r.u32() << 32 | r.u32();
                    user = chat.checkLogin(r.skip(8).chars(260), r.chars(36));
                    String md5 = r.chars(33);
                    in.readFully(new byte[(int) Math.min(4 * to, 4096)]); // the receivers
                    if (user < 0 || from != user) {
                        out.write(uploadReply(10, 0));
                    } else {
                        upload(from, fileId, size, md5, in, out);
                    }
                    return;
                } else if (!attach && cmd == 0x1D) {
                    long from = r.skip(4).u32(), fileId = r.skip(4).u32(), start = r.skip(8).u32() << 32 | r.u32();
                    user = chat.checkLogin(r.chars(260), r.chars(36));
                    Stored st = files.get(from + "_" + fileId);
                    long ack = user < 0 ? 1 : st == null ? 2 : !st.complete ? 1 : start > st.size ? 3 : 0;
                    out.write(Frames.ack(0x1E, ack));
                    if (ack == 0) {
                        sendFrom(st, start, out);
                    }
                    return;
                } else {
                    return;
                }
            }
        } catch (EOFException | SocketTimeoutException e) {
            // the client closed the connection, or went silent
        } catch (IOException e) {
            if (!server.isClosed()) {
                System.err.println("file server: " + e);
            }
        } finally {
            open.remove(socket);
        }
    }

    /**
     * Takes one upload: answers "done" (5) when the file is already stored, else 0 and the offset to
     * go on from, then reads the rest and answers whether the whole file arrived intact. False when
     * the client stopped before the end (what came is kept).
     */
    private boolean upload(long from, long fileId, long size, String md5, InputStream in, OutputStream out)
            throws IOException {
        String key = from + "_" + fileId;
        Stored st;
        synchronized (files) {
            st = files.get(key);
            if (st == null || st.size != size || !st.md5.equalsIgnoreCase(md5)) {
                st = new Stored(size, md5, dir.resolve(key));
                Files.write(st.path, new byte[0]);
                files.put(key, st);
            }
        }
        synchronized (st) { // one upload of a file at a time; a second one waits and then finds it done
            if (st.complete) {
                out.write(uploadReply(5, size));
                return true;
            }
            long offset = Files.size(st.path);
            out.write(uploadReply(0, offset));
            boolean whole;
            try (OutputStream file = Files.newOutputStream(st.path, StandardOpenOption.APPEND)) {
                whole = copy(in, file, size - offset);
            }
            if (!whole) {
                return false;
            }
            st.complete = md5.isBlank() || md5.equalsIgnoreCase(md5(st.path));
            if (st.complete) {
                System.out.println((attach ? "attachment" : "offline file") + " " + fileId + " of " + from + " stored: "
                        + st.path);
            } else {
                Files.write(st.path, new byte[0]); // not what was announced: it has to come again
            }
            // the attachment server says 0 for stored, the offline-file server a positive number
            out.write(Frames.ack(attach ? 20005 : 0x1A, attach == st.complete ? 0 : 1));
            return true;
        }
    }

    /** The answer to an upload request: a state and an offset (20 bytes, or 28 with a 64-bit offset). */
    private byte[] uploadReply(long state, long offset) {
        return attach ? header(20005, 0, 0).u32(state).u32(offset).frame()
                : header(0x1A, 0, 0).u32(state).u32(offset >>> 32).u32(offset & 0xFFFFFFFFL).u16(8).u16(0).frame();
    }

    private static boolean copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[32 * 1024];
        while (n > 0) {
            int k = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (k < 0) {
                return false;
            }
            out.write(buf, 0, k);
            n -= k;
        }
        return true;
    }

    private void sendFrom(Stored st, long start, OutputStream out) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(st.path.toFile(), "r")) {
            file.seek(start);
            byte[] buf = new byte[downloadSpeed > 0 ? 4096 : 32 * 1024];
            for (int k; (k = file.read(buf)) > 0;) {
                out.write(buf, 0, k);
                if (downloadSpeed > 0) {
                    out.flush();
                    try {
                        Thread.sleep(k * 1000L / downloadSpeed);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
        out.flush();
    }

    private static String md5(Path path) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            try (InputStream in = Files.newInputStream(path)) {
                byte[] buf = new byte[32 * 1024];
                for (int k; (k = in.read(buf)) > 0;) {
                    md.update(buf, 0, k);
                }
            }
            return HexFormat.of().formatHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
