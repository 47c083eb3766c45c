/*
 * Packs an acknowledgement into a 16-byte array at fixed offsets: length at 0, command at 2,
 * sequence number at 4, session ID at 8 and ack at 12. The constructor fills the instance buffer
 * that getBuf returns. SMessageAck2Byte builds a fresh array from wider argument types. The
 * constructor leaves the public fields at their defaults; they change only through the setters or
 * direct assignment.
 */
package com.ixvitro.bqpublic.server.data.login;

import com.ixvitro.bqpublic.util.ByteDataUtil;

public class ReceviceSMessageAck {
	private byte buf[] = new byte[16];
	public int mLen;
	public int mCmd;
	public long mSeqNum;
	public long mSessionID;
	public long mAck;
	public String mSecurityCode;
	public short last_login_type;
	public long last_login_time;
	public long last_login_city;
	public long last_login_ip;
	public long this_login_ip;
	public long mClientId;

	public int getmLen() {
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

	public long getmAck() {
		return mAck;
	}

	public void setmAck(long mAck) {
		this.mAck = mAck;
	}

	public ReceviceSMessageAck() {
		super();
	}

	public ReceviceSMessageAck(short mLen2, short mCmd2, int mSeqNum2,
			int mSessionID2, int mAck2) {
		// Here and in SMessageAck2Byte, each converted array must fit its slot (2, 2, 4, 4, 4
		// bytes). A longer one would overwrite the next field, or, at offset 12, run past the end
		// of the array and make arraycopy throw.
		byte[] temp = ByteDataUtil.toHL(mLen2);
		System.arraycopy(temp, 0, buf, 0, temp.length);
		temp = ByteDataUtil.toHL(mCmd2);
		System.arraycopy(temp, 0, buf, 2, temp.length);
		temp = ByteDataUtil.toHL(mSeqNum2);
		System.arraycopy(temp, 0, buf, 4, temp.length);
		temp = ByteDataUtil.toHL(mSessionID2);
		System.arraycopy(temp, 0, buf, 8, temp.length);
		temp = ByteDataUtil.toHL(mAck2);
		System.arraycopy(temp, 0, buf, 12, temp.length);
	}

	/**
	 * Returns the internal array itself, so changes a caller makes to it show up in this object.
	 */
	public byte[] getBuf() {
		return buf;
	}

	public static byte[] SMessageAck2Byte(int mLen2, int mCmd2, long mSeqNum2,
			long mSessionID2, long mAck2) {
		byte[] retByte = new byte[16];
		byte[] temp = ByteDataUtil.toHL2(mLen2);
		System.arraycopy(temp, 0, retByte, 0, temp.length);
		temp = ByteDataUtil.toHL2(mCmd2);
		System.arraycopy(temp, 0, retByte, 2, temp.length);
		temp = ByteDataUtil.toHL2(mSeqNum2);
		System.arraycopy(temp, 0, retByte, 4, temp.length);
		temp = ByteDataUtil.toHL2(mSessionID2);
		System.arraycopy(temp, 0, retByte, 8, temp.length);
		temp = ByteDataUtil.toHL2(mAck2);
		System.arraycopy(temp, 0, retByte, 12, temp.length);
		return retByte;
	}

}
