/*
 * Decodes a reply body holding an ID split into high and low halves plus a time value; the halves
 * are rejoined into mSid and the time is scaled by 1000.
 */
package com.ixvitro.bqpublic.server.data.common;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;

public class SMessageSid extends SMessage {

	public long mSid;

	private long mSidHigh;
	private long mSidLow;
	public long update_time;

	@Override
	protected void setSubData(DataParser dp) {
		mSidHigh = dp.parseLong();
		mSidLow = dp.parseLong();
		// The high half supplies bits 32 to 63 and the low half is OR'd in as read, e.g. high 1
		// and low 5 give 4294967301.
		mSid = ((mSidHigh << 32) & 0xFFFFFFFF00000000l) | (mSidLow & ~0L);
		this.update_time = dp.parseLong() * 1000;
	}

	@Override
	public String toString() {
		return "SMessageSid [mSid=" + mSid + ", update_time=" + update_time
				+ ", mLen=" + mLen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mSessionID=" + mSessionID + "]";
	}

}
