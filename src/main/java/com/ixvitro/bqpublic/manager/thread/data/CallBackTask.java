/*
 * Holds what SendThread needs to report one message's outcome: the sequence it matches
 * acknowledgements by, the command, an optional transaction id and the listener. A transId above
 * zero makes SendThread also hand the task on after success.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import com.ixvitro.bqpublic.callback.IMessageCallBack;

public class CallBackTask{
    private long             mSeq;
    private int             mCmd;
    /**
     * Stays 0 with the three-argument constructor, which SendThread treats as no follow-up
     * handling.
     */
    private long             transId;
    private IMessageCallBack callback;
    
    public CallBackTask(long seq, int cmd, IMessageCallBack callback)
    {
        this.mSeq = seq;
        this.mCmd = cmd;
        this.callback = callback;
    }
    
    public CallBackTask(long seq, int cmd, long transId, IMessageCallBack callback)
    {
        this.mSeq = seq;
        this.mCmd = cmd;
        this.transId = transId;
        this.callback = callback;
    }
    
    public IMessageCallBack getCallback()
    {
        return callback;
    }
    
    public void setCallback(IMessageCallBack callback)
    {
        this.callback = callback;
    }
    
    public int getmCmd()
    {
        return mCmd;
    }
    
    public void setmCmd(int mCmd)
    {
        this.mCmd = mCmd;
    }
    
    public long getmSeq()
    {
        return mSeq;
    }
    
    public void setmSeq(long mSeq)
    {
        this.mSeq = mSeq;
    }

    public long getTransId()
    {
        return transId;
    }

    @Override
    public String toString()
    {
        return "CallBackTask [mSeq=" + mSeq + ", mCmd=" + mCmd + ", transId=" + transId
                    + ", callback=" + callback + "]";
    }
    
}
