/*
 * Sync request with command 0xd3 that writes the visitor ID from GlobalData, then two parts
 * derived from the given sid: the high part and the masked value.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

/*
 * 与服务器同步消息
 */
public class SMessageSyncRequest extends Message {
	public long mContactId;
	public long mRecvSidHigh;
	public long mRecvSidLow;

	public SMessageSyncRequest(long sid) {
		this.mCmd = 0xd3;
		this.mContactId = GlobalData.getVisitorId();
		this.mRecvSidLow = sid & 0xFFFFFFFF;
		// The arithmetic shift keeps the sign, so a negative sid gives a negative high part. For
		// example, sid 0x0000000500000007 gives 5.
		this.mRecvSidHigh = sid >> 32;
	}

	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mContactId);
		sb.addNode(mRecvSidHigh);
		sb.addNode(mRecvSidLow);
	}

	@Override
	public String toString() {
		return "SMessageSyncRequest [mContactId=" + mContactId
				+ ", mRecvSidHigh=" + mRecvSidHigh + ", mRecvSidLow="
				+ mRecvSidLow + "]";
	}
	
}
