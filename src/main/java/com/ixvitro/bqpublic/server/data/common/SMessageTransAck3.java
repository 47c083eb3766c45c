/*
 * Decodes an acknowledgement body of four longs, read in order as transid, sid, state and
 * update_time.
 */
package com.ixvitro.bqpublic.server.data.common;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;

/**
 * 收到的ack消息(包含update_time)
 * 
 */
public class SMessageTransAck3 extends SMessage {
	public long transid;
	public long sid;
	public long state;
	public long update_time;

	@Override
	protected void setSubData(DataParser dp) {
		this.transid = dp.parseLong();
		this.sid = dp.parseLong();
		this.state = dp.parseLong();
		// Stored as read, without the factor of 1000 that SMessageSid applies to its time value.
		this.update_time = dp.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageTransAck3 [transid=" + transid + ", sid=" + sid
				+ ", state=" + state + ", update_time=" + update_time + "]";
	}
}
