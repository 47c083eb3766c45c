/*
 * Requests a sync of a list of message sids under command 0xd5, writing the list size and then two
 * addNode3 values per sid.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.manager.thread.data.SendByteBulider;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;

import java.io.IOException;
import java.util.List;

public class SyncMessagePacket extends SendPacket {

	public List<Long> sidList;

	public SyncMessagePacket(List<Long> sidList) {
		mCmd = 0xd5;
		this.sidList = sidList;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider sb = new SendByteBulider();
		int len = sidList.size();
		sb.addNode(len);
		// Unboxing each Long means a null element throws NullPointerException. The second value is
		// an arithmetic shift right by 32, so the sign is kept.
		for (Long sid : sidList) {
			sb.addNode3(sid & 0xFFFFFFFF);
			sb.addNode3(sid >> 32);
		}
		return sb.getBytes();
	}

	@Override
	public String toString() {
		return "SyncMessagePacket [sidList=" + sidList + ", mCmd=" + mCmd
				+ ", mCallback=" + mCallback + "]";
	}

}
