/*
 * Received counterpart of PacketMessage: fromBytes reads the 16-byte header and works out how many
 * payload bytes follow.
 */
package com.ixvitro.bqpublic.manager.thread.data;

public class SMessagePacket{
	public int    	mLen;	   //包长度
    public int    	mCmd;
    public long   	mSeqNum;
    public long   	mSessionID;
    public int    	mType;     //数据类型
    public int    	mDataLen;  //数据长度
    
    
    
    public long getmLen() {
		return mLen;
	}

	public void setmLen(int mLen) {
		this.mLen = mLen;
	}

	public int getmCmd() {
		return mCmd;
	}

	public void setmCmd(int mCmd) {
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

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public int getmDataLen() {
		return mDataLen;
	}

	public void setmDataLen(int mDataLen) {
		this.mDataLen = mDataLen;
	}



	public SMessagePacket(){
	}

	public SMessagePacket(int len,int cmd,long seq,long session,int type,int dataLen){
		mLen = len;
		mCmd = cmd;
		mSeqNum = seq;
		mSessionID = session;
		mType = type;
		mDataLen = dataLen;
	}


    public void fromBytes(DataParser dp){

    	// len,cmd, seq, ses, type, length, datas
    	mLen = dp.parseShortLH();
    	mCmd = dp.parseShort();
    	mSeqNum = dp.parseLong();
    	mSessionID = dp.parseLong();
    	mType = dp.parseShort();
    	mDataLen = dp.parseShort();

    	// Replaces the payload length read from the wire with the total length minus the 16-byte
    	// header; mLen 40 gives 24.
    	mDataLen = mLen -16;

    	// A zero or negative length, as when the short's top bit is set, falls back to the size of
    	// the whole buffer.
    	if(mLen <=0){
    		mLen = dp.getData().length;
    		mDataLen = mLen -16;
    	}
    }
}
