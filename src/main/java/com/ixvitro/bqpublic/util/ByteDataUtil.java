/*
 * Writes shorts, ints and longs as fixed-width byte arrays in either byte order, and builds
 * SMessage or SMessagePacket objects by passing raw bytes through a new DataParser.
 */
package com.ixvitro.bqpublic.util;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;
import com.ixvitro.bqpublic.manager.thread.data.SMessagePacket;

/**
 * 字节转换工具：写出与DataParser读取顺序一致的字节（网络字节序为高位在前）
 */
public class ByteDataUtil {
    /** 分包类型：首包、末包、中间包；首包|末包 = 3 表示未分包 */
    public static final short MESSAGEPACKET_TYPE_BEGIN = 1;
    public static final short MESSAGEPACKET_TYPE_END = 2;
    public static final short MESSAGEPACKET_TYPE_MORE = 4;

    /** short转2字节，高位在前 */
    public static byte[] toHL(short n) {
        // Example: 0x1234 gives {0x12, 0x34}; each byte cast keeps only the low 8 bits of its
        // shift.
        return new byte[] { (byte) (n >> 8), (byte) n };
    }

    /** int转4字节，高位在前 */
    public static byte[] toHL(int n) {
        return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
    }

    /** int的低16位转2字节，高位在前 */
    public static byte[] toHL2(int n) {
        // Truncates first: 0x12345678 keeps 0x5678 and gives {0x56, 0x78}.
        return toHL((short) n);
    }

    /** long的低32位转4字节，高位在前 */
    public static byte[] toHL2(long n) {
        // Keeps only the low 32 bits, so 0x100000001L gives {0, 0, 0, 1}.
        return toHL((int) n);
    }

    /** int转4字节，低位在前（与DataParser.parseLongLong的8字节sid一致） */
    public static byte[] toHL3(int n) {
        return toLH(n);
    }

    /** short转2字节，低位在前 */
    public static byte[] toLH(short n) {
        // Example: 0x1234 gives {0x34, 0x12}.
        return new byte[] { (byte) n, (byte) (n >> 8) };
    }

    /** int转4字节，低位在前 */
    public static byte[] toLH(int n) {
        return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
    }

    public static SMessage tranToSMessage(byte[] data) {
        SMessage sMessage = new SMessage();
        sMessage.fromBytes(new DataParser(data));
        return sMessage;
    }

    public static SMessagePacket tranToSMessagePacket(byte[] data) {
        SMessagePacket packet = new SMessagePacket();
        packet.fromBytes(new DataParser(data));
        return packet;
    }
}
