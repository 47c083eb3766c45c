/*
 * Serializes a chat message for broadcast under command 0x11. It writes the message type, a fixed
 * long constant, the recipient count, each non-empty recipient ID as an int, a zero forward node,
 * the content byte length and bytes, and a zero callback node. mCmd is assigned inside getBytes,
 * so it is set only once bytes are requested.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.manager.thread.data.SendByteBulider;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;

public class SendBroadcastMessage extends SendPacket {
	private BaseChatMessage chatMessage;

	public SendBroadcastMessage(BaseChatMessage msg) {
		this.chatMessage = msg;
	}

	@Override
	public byte[] getBytes() throws IOException {
		mCmd = (byte) 0x11;
		SendByteBulider sb = new SendByteBulider();
		// 消息类型(文本、图片、语音)
		sb.addNode(chatMessage.getMsgType());
		// 机构id
		sb.addNode(466L);
		// 接收人数
		String[] recvIdArray = chatMessage.getRecvIds().split(",");
		sb.addNode(recvIdArray.length);
		// 接收人id数组
		for (String rid : recvIdArray) {
			if (!rid.equals(""))
				sb.addNode(Integer.valueOf(rid).intValue());
		}
		// 设置转发消息节点
		sb.addNode(0L);
		// The length and the bytes both come from getBytes() with the default charset, so the
		// length counts bytes, not characters; a 2-character Chinese string in UTF-8 gives 6.
		String content = chatMessage.getContent();
		// 消息内容长度
		sb.addNode(content.getBytes().length);
		// 消息内容
		sb.addNode(content.getBytes());
		AndroidUtil.printMessage("content len:" + content.getBytes().length
				+ " content:" + content);
		// 回调数据
		sb.addNode(0L);
		return sb.getBytes();
	}

	public BaseChatMessage getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(BaseChatMessage chatMessage) {
		this.chatMessage = chatMessage;
	}
}
