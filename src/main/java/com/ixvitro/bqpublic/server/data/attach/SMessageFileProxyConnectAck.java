/*
 * Represents a file-proxy connect acknowledgement that can be written or read. setSubByte appends
 * the state, the high and low file-size values and the type to a SendMessageBuilder. convertByte
 * reads a raw buffer with a DataParser in a fixed sequence: the inherited header fields first,
 * then the same four body fields, logging each value as it is read.
 */
package com.ixvitro.bqpublic.server.data.attach;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;

public class SMessageFileProxyConnectAck extends Message {

	public long mState;
	public long mFileSizeHigh;
	public long mFileSizeLow;
	public short mtype;

	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mState);
		sb.addNode(mFileSizeHigh);
		sb.addNode(mFileSizeLow);		
		sb.addNode(mtype);
	}
	
	
	 /**
	  * Fields are parsed strictly in sequence. The buffer must begin with two shorts (length,
	  * command) and two longs (sequence number, session ID) before the body. Moving any parse call
	  * shifts every field after it.
	  */
	 public void convertByte(byte b[]){
			DataParser dp= new DataParser(b);
			
			mlen = dp.parseShort();
			mCmd = dp.parseShort();
			
			mSeqNum = dp.parseLong();
			mSessionID=dp.parseLong();
			AndroidUtil.printMessage("mlen:" + mlen);
			AndroidUtil.printMessage("mCmd:" + mCmd);
			AndroidUtil.printMessage("mSeqNum:" + mSeqNum);
			AndroidUtil.printMessage("mSessionID:" + mSessionID);
			
			// The body is read in the same order in which setSubByte writes it.
			mState = dp.parseLong();
			mFileSizeHigh = dp.parseLong();
			mFileSizeLow = dp.parseLong();
			mtype = dp.parseShort();
			
			AndroidUtil.printMessage("mstate:" + mState);
			AndroidUtil.printMessage("mFileSizeHigh:" + mFileSizeHigh);
			AndroidUtil.printMessage("mFileSizeLow:" + mFileSizeLow);
			AndroidUtil.printMessage("mtype:" + mtype);

		}

	@Override
	public String toString() {
		return "SMessageFileProxyConnectAck [mState=" + mState + ", mFileSizeHigh=" + mFileSizeHigh + ", mFileSizeLow="
				+ mFileSizeLow + ", mtype=" + mtype + ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mSessionID=" + mSessionID + "]";
	}
	
	
}
