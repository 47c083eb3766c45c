/*
 * Holds a received header of length, command, sequence and session, filled in order from a
 * DataParser. convertDataByDp reads that header and then lets a subclass read its body in
 * setSubData, which does nothing here.
 */
package com.ixvitro.bqpublic.manager.thread.data;

public class SMessage {
	public int    mLen;	   //包长度
    public short  mCmd;
    public long   mSeqNum;
    public long   mSessionID;
    
    public int getmLen() {
		return mLen;
	}

	public void setmLen(int mLen) {
		this.mLen = mLen;
	}

	public short getmCmd() {
		return mCmd;
	}

	public void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}

	public long getmSeqNum() {
		return mSeqNum;
	}

	public void setmSeqNum(long mSeqNum) {
		this.mSeqNum = mSeqNum;
	}

	public long getmSessionID() {
		return mSessionID;
	}

	public void setmSessionID(long mSessionID) {
		this.mSessionID = mSessionID;
	}
	

    @Override
    public String toString()
    {
        return "mLen:"+mLen+" mCmd:"+mCmd+" mSeqNum:"+mSeqNum+" mSessionID:"+mSessionID;
    }

    /**
     * Skips the 2-byte length and returns the command, leaving the parser 4 bytes on, so a later
     * full parse must reset the offset first.
     */
    public static short getCmd(DataParser dp){
    	dp.parseShortLH();
        return dp.parseShort();
    }

    
    
    public void fromBytes(DataParser dp){
    	mLen = dp.parseShortLH();
    	mCmd = dp.parseShort();
    	mSeqNum = dp.parseLong();
    	mSessionID = dp.parseLong();
    }

    public void convertDataByDp(DataParser dp){
    	fromBytes(dp);
    	setSubData(dp);
    }

    protected void setSubData(DataParser dp){};
    
}
