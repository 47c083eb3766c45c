/*
 * Builds a standalone request with command 0xDE and sequence number 0. The constructor fixes
 * version, source type, orgId 0 and system type 1 around the given username, and getBytes
 * serializes these in a fixed order.
 */
package com.ixvitro.bqpublic.server.data.login;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class SMessageMailbox2 {
	private short mCmd = (short) 0xDE;
	private long mSeqNum = 0;

	private short mVersion;
	private short mSourcetype;
	private long orgId;
	private String username;
	private short mSystemType;

	public SMessageMailbox2(String username) {
		super();
		mVersion = 0x0010;
		orgId = 0;
		mSourcetype = 0x0e;
		this.username = username;
		mSystemType = 1;

	}

	public byte[] getBytes() {
		byte[] bytes = null;
		SendMessageBuilder sb = new SendMessageBuilder();
		// The header is only command and sequence number, with no session ID, followed by the body
		// fields.
		try {
			sb.addNode(mCmd);
			sb.addNode(mSeqNum);
			sb.addNode(mVersion);
			sb.addNode(mSourcetype);
			sb.addNode(orgId);
			sb.addNode(username, GlobalConstant.USERNAMELENGTH);
			sb.addNode(mSystemType);
			bytes = sb.getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;

	}

	@Override
	public String toString() {
		return "SMessageMailbox2 [mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mVersion=" + mVersion + ", mSourcetype=" + mSourcetype
				+ ", orgId=" + orgId + ", username=" + username
				+ ", mSystemType=" + mSystemType + "]";
	}
}
