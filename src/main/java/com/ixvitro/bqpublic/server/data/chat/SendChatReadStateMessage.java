/*
 * Builds a read-state packet with command 215. It writes a leading 1, the type, and the sid count,
 * then two addNode3 values for each sid: the masked sid and the sid shifted right by 32.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.manager.thread.data.SendByteBulider;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息状态已读命令
 * 
 */
public class SendChatReadStateMessage extends SendPacket {
	// 0=客服、访客、主动机构
	// 1=被动机构
	private long type;
	private List<Long> sids = new ArrayList<Long>();
	private Chat basechat;

	/**
	 * The int type is widened into the long field that getBytes writes.
	 */
	public SendChatReadStateMessage(int type, List<Long> sids, Chat basechat) {
		this.type = type;
		this.sids = sids;
		this.basechat = basechat;
		this.mCmd = 215;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider sb = new SendByteBulider();
		sb.addNode(1L);
		sb.addNode(type);
		sb.addNode(sids.size());
		for (long sid : sids) {
			// The type is checked on every sid, so with type 1 each sid contributes a fixed long
			// constant plus its two values.
			if (type == 1) {
				sb.addNode(465L);
			}
			sb.addNode3(sid & 0xFFFFFFFF);
			sb.addNode3(sid >> 32);
		}
		return sb.getBytes();
	}
}
