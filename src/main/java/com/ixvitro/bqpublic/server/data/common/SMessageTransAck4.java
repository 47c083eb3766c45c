/*
 * Decodes an acknowledgement body of five longs in the order transid, id, sid, state, update_time:
 * the SMessageTransAck3 layout with id inserted after transid.
 */
package com.ixvitro.bqpublic.server.data.common;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;

/**
 * 接收到服务器的ack消息
 * 
 */
 public class SMessageTransAck4 extends SMessage {
	public long transid;
	public long id;
	public long sid;

	public long state;
	public long update_time;

	@Override
	protected void setSubData(DataParser dp) {
		this.transid = dp.parseLong();
		this.id = dp.parseLong();
		this.sid = dp.parseLong();
		this.state = dp.parseLong();
		// Kept unscaled, exactly as read.
		this.update_time = dp.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageTransAck4 [transid=" + transid + ", id=" + id
				+ ", sid=" + sid + ", state=" + state + ", update_time="
				+ update_time + "]";
	}
}
