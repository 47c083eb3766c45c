/*
 * Sends an inputting notice with command 0xfe: the visitor ID, GlobalData.vchat_user_id, then the
 * content byte length and bytes.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.thread.data.SendByteBulider;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;

import java.io.IOException;

public class SendInputingChatMessage extends SendPacket {
	private String content;

	public SendInputingChatMessage(String content) {
		this.content = content;
		this.mCmd = 0xfe;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider sb = new SendByteBulider();
		sb.addNode(GlobalData.getVisitorId());

		 sb.addNode(GlobalData.vchat_user_id);
		// The length counts default-charset bytes, matching the bytes written next. A null content
		// throws NullPointerException here.
		sb.addNode(content.getBytes().length);
		// 消息内容
		sb.addNode(content.getBytes());
		return sb.getBytes();
	}

}
