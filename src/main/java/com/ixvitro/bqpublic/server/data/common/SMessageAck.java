/*
 * Holds a server acknowledgement: convertBytes decodes a received header plus the ack value into
 * the inherited fields and logs the result, while setSubByte contributes only the ack value when
 * this message is serialized.
 */
package com.ixvitro.bqpublic.server.data.common;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;

/**
 * 接收到服务器的ack消息
 * 
 */
public class SMessageAck extends Message {

	public long mAck;

	public SMessageAck() {
	}

	public SMessageAck(long ack, short cmd) {
		this.mAck = ack;
		this.mCmd = cmd;
	}

	public void convertBytes(byte[] data) {
		DataParser dp = new DataParser(data);
		// Fields are read strictly in wire order (length, command, sequence number, session ID,
		// ack); reordering these calls shifts every later value.
		this.mlen = dp.parseShort();
		this.mCmd = dp.parseShort();
		this.mSeqNum = dp.parseLong();
		this.mSessionID = dp.parseLong();
		this.mAck = dp.parseLong();
		AndroidUtil.printMessage(toString());
	}

	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mAck);
	}

	@Override
	public String toString() {
		return "SMessageAck [mAck=" + mAck + ", mlen=" + mlen + ", mCmd="
				+ mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID
				+ "]";
	}
}
