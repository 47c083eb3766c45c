/*
 * Collects bytes for a frame with no alignment padding and no length prefix, so getBytes returns
 * exactly what was written.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import com.ixvitro.bqpublic.util.ByteDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SendByteBulider
{
    private ByteArrayOutputStream baos;
    private DataOutputStream      oos;

    public SendByteBulider()
    {
        this.baos = new ByteArrayOutputStream();
        this.oos = new DataOutputStream(baos);
    }

    public void addNode(short node) throws IOException
    {
        oos.write(ByteDataUtil.toHL(node));
    }

    public void addNode(long node) throws IOException
    {
        // Only the low 32 bits of the value are written.
        oos.write(ByteDataUtil.toHL((int)node));
    }

    public void addNode3(long node) throws IOException
    {
        oos.write(ByteDataUtil.toHL3((int)node));
    }
    
    public void addNodeL(long node) throws IOException
    {
        oos.write(ByteDataUtil.toHL2(node));
    }

    public void addNode(String node) throws IOException
    {
        // Null or empty writes no text but still adds the zero terminator, so the field is one
        // byte; text uses the platform default charset.
        if (node != null && !node.equals(""))
        {
            oos.write(node.getBytes());
        }
        oos.write(new byte[]
        { 0 });// string结束符“\0"
    }

    /**
     * Same text without a terminator; null or empty writes nothing.
     */
    public void addNodeS2(String node) throws IOException
    {
        if (node != null && !node.equals(""))
        {
            oos.write(node.getBytes());
        }
    }

    public void addNode(byte[] datas) throws IOException
    {
        oos.write(datas);
    }

    public byte[] getBytes()
    {
        return baos.toByteArray();
    }

}
