/*
 * Frames a raw payload with a 16-byte header: length, command, sequence slot, session, type and
 * payload length. The length comes from getBytes2, so nothing is padded after the payload.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import java.io.IOException;

public class PacketMessage extends Message
{
    protected byte[] datas;
    protected short  mType;
    protected short  mDataLen;

    @Override
    public byte[] getByte()
    {
        SendMessageBuilder sb = new SendMessageBuilder();
        try
        {

            sb.addNode(mCmd);
            
            // A zero sequence is written as 0 unless the command is 7; otherwise the security
            // sequence is sent.
            if (mSeqNum == 0 && mCmd != 7)
            {
                sb.addNode(mSeqNum);
            }else{
                sb.addNode(mSecuritySeq);
            }
            
            sb.addNode(mSessionID);
            sb.addNode(mType);
            sb.addNode(mDataLen);
            sb.addNode(datas);
            return sb.getBytes2();
        }
        catch (Exception e)
        {
            // Any builder error is printed and null is returned instead of a frame.
            e.printStackTrace();
            try
            {
                return null;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException
    {
    }

    public PacketMessage(byte[] datas, short type, short cmd)
    {
        this.datas = datas;
        mType = type;
        // datas must not be null; a payload over 32767 bytes wraps to a negative short.
        mDataLen = (short) datas.length;
        mCmd = cmd;
    }

}
