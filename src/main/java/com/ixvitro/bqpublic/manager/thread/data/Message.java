/*
 * Base of outgoing messages. getByte writes a header of command, security sequence and session id
 * unless a subclass turns it off, adds the subclass body via setSubByte, and lets
 * SendMessageBuilder.getBytes prefix the length and pad the end. convertFromByte reads the
 * matching received header with DataParser. mSeqNum itself is not written by getByte; SendThread
 * sets it and derives mSecuritySeq from it.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import com.ixvitro.bqpublic.callback.IMessageCallBack;

import java.io.IOException;

/**
 * 数据抽象类
 */
public abstract class Message
{
    protected short           mlen;                          //包长度
    protected short           mCmd;                          //消息类型
    protected long          mSeqNum;                       //发送序列号
    /**
     * Sent in the sequence slot of the header in place of mSeqNum.
     */
    protected long          mSecuritySeq;
    protected long          mSessionID;
    
    private IMessageCallBack mCallback;


    public Message(IMessageCallBack mCallBack)
    {
        this.mCallback = mCallBack;
    }
    
    public Message()
    {
    }

    protected short getMlen()
    {
        return this.mlen;
    }

    protected void setMlen(short mlen)
    {
        this.mlen = mlen;
    }

    public short getmCmd()
    {
        return this.mCmd;
    }

    public void setmCmd(short mCmd)
    {
        this.mCmd = mCmd;
    }

    public long getmSeqNum()
    {
        return this.mSeqNum;
    }

    public void setmSeqNum(long mSeqNum)
    {
        this.mSeqNum = mSeqNum;
    }

    protected long getmSessionID()
    {
        return this.mSessionID;
    }

    public void setmSessionID(long mSessionID)
    {
        this.mSessionID = mSessionID;
    }

    public IMessageCallBack getmCallback()
    {
        return this.mCallback;
    }
    
    public void setmCallback(IMessageCallBack mCallBack)
    {
        this.mCallback = mCallBack;
    }

    public void setmSecuritySeq(long mSecuritySeq)
    {
        this.mSecuritySeq = mSecuritySeq;
    }
    
    /**
     * A subclass returning false sends only what setSubByte writes.
     */
    protected boolean isAddSuperNode()
    {
        return true;
    }

    protected abstract void setSubByte(SendMessageBuilder sb) throws IOException;

    public byte[] getByte() throws IOException
    {
        SendMessageBuilder sb = new SendMessageBuilder();
        if (isAddSuperNode() == true)
        {

            // With the 2-byte length prefix the header is 12 bytes, and every field is already
            // aligned, so no padding is inserted.
            sb.addNode(mCmd);
            
            sb.addNode(mSecuritySeq);
            sb.addNode(mSessionID);
        }
        setSubByte(sb);
        return sb.getBytes();

    }

    protected void convertFromByte(DataParser dp)
    {
        // Reads the 12-byte header in order and leaves the parser at the first body byte.
        mlen = dp.parseShort();
        mCmd = dp.parseShort();
        mSeqNum = dp.parseLong();
        mSessionID = dp.parseLong();
    }

    @Override
    public String toString()
    {
        return "Message [mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID="
                    + mSessionID + "]";

    }
}
