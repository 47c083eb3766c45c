/*
 * Reads integers and strings from a received byte array through a cursor, offset, that each read
 * advances by the bytes it consumes. Fields must be read in the order they appear, as
 * Message.convertFromByte and SMessagePacket.fromBytes do. The ForVoip variants first skip padding
 * so a value starts on a 2- or 4-byte boundary. Only parseString(int) guards against reading past
 * the end; the other reads throw ArrayIndexOutOfBoundsException there.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import java.io.UnsupportedEncodingException;

public class DataParser
{
    private int  offset = 0;
    private byte[] data;

    public DataParser(byte[] data)
    {
        this.data = data;
    }

    public short parseShort()
    {
        // Big-endian: bytes 0x01 0x02 at the cursor give 258.
        short s = (short) ((data[offset + 1] & 0xFF) | (data[offset] & 0xFF) << 8);
        offset += 2;
        return s;
    }

    public short parseShortForVoip()
    {
        // An odd offset skips one pad byte; offset 5 reads from 6 and leaves the cursor at 8.
        int b = offset % 2;
        if (b != 0)
        {// 补零
            offset++;
        }
        short s = (short) ((data[offset + 1] & 0xFF) | (data[offset] & 0xFF) << 8);
        offset += 2;
        return s;
    }

    /** 获取short值 */
    public short parseShortLH()
    {
        // Same byte order as parseShort.
        short s = (short) ((data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF));
        offset += 2;
        return s;
    }

    /** 获取long值 */
    public long parseLong()
    {
        // Combines four big-endian bytes as an int before widening, so a first byte of 0x80 or
        // more gives a negative long.
        long l = ((data[offset + 3] & 0xFF) | (data[offset + 2] & 0xFF) << 8 | (data[offset + 1] & 0xFF) << 16 | (data[offset] & 0xFF) << 24);
        offset += 4;
        return l;
    }

    /** 获取long值 */
    public long parseLongLH()
    {
        // Same byte order as parseLong.
        long l = (((data[offset + 3] & 0xFF)) | (data[offset + 2] & 0xFF) << 8 |
                    (data[offset + 1] & 0xFF) << 16 | (data[offset] & 0xFF) << 24);
        offset += 4;
        return l;
    }

    /** 获取long值 */
    public long parse8BitLong()
    {
        // The first 4-byte read becomes the high half; the mask stops the second from
        // sign-extending over it.
        long l = parseLong() << 32 | (parseLong() & 0xFFFFFFFFL);
        return l;
    }

    /** 获取long值 */
    public long parseLongLong()
    {
        // Little-endian, unlike the other readers: the byte at offset is the lowest.
        long l = (((long) (data[offset + 7] & 0xFF) << 56) |
                    ((long) (data[offset + 6] & 0xFF) << 48) |
                    ((long) (data[offset + 5] & 0xFF) << 40) |
                    ((long) (data[offset + 4] & 0xFF) << 32) |
                    ((long) (data[offset + 3] & 0xFF) << 24) |
                    ((long) (data[offset + 2] & 0xFF) << 16) |
                    ((long) (data[offset + 1] & 0xFF) << 8) |
                    (data[offset + 0] & 0xFF));
        offset += 8;
        return l;
    }

    public long parseLongForVoip()
    {
        // Offset 6 gives b 2, so 2 bytes are skipped and the value is read from 8.
        int b = offset % 4;
        if (b != 0)
        {
            offset += (4 - b);
        }
        long l = ((data[offset + 3] & 0xFF) | (data[offset + 2] & 0xFF) << 8 | (data[offset + 1] & 0xFF) << 16 | (data[offset] & 0xFF) << 24);
        offset += 4;
        return l;
    }

    public String parseState()
    {
        // Joins bytes 3 and 2 of a 4-byte field as signed decimals with a colon; bytes 0 and 1 are
        // skipped.
        String str = data[offset + 3] + ":" + data[offset + 2];
        offset += 4;
        return str;
    }

    /** 获取String值 */
    public String parseString(int length)
    {
        byte message[] = new byte[length];

        try
        {
            System.arraycopy(data, offset, message, 0, length);
        }
        catch(Exception e)
        {// 避免数组越界
            e.printStackTrace();
            // Copies only what remains and leaves the rest zero, yet offset still advances by the
            // full length.
            System.arraycopy(data, offset, message, 0, data.length-offset);
        }

        String mesStr = "";

        try
        {
            mesStr = new String(message, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        offset += length;
        return mesStr;
    }

    /** 获取String值 */
    public String parseString()
    {
        // Reads up to a zero byte and steps past it; with no zero byte the result is empty and
        // offset ends at data.length.
        int os = offset;
        String str = "";
        for(int i=os;i<data.length;i++)
        {
            if(data[offset]==0)
            {
                try
                {
                    str = new String(data, os, offset-os, "utf-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                offset++;
                break;
            }
            offset++;
        }
        return str;
    }

    /** 获取bytes值 */
    public byte[] parseByte(int len)
    {
        byte[] datas = new byte[len];
        System.arraycopy(data, offset, datas, 0, len);
        offset += len;
        return datas;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

}
