/*
 * Serializes a chat message under command 0x0114. It writes the type, the visitor ID, the
 * recipient count and int IDs, two zero nodes, and the content length and bytes, then an
 * attachment section. If file translations exist, only the first is written (flag 1, type, ID,
 * size, name) and it is also passed to AttachRecvManage.send with the recipients. Otherwise a
 * single 0 flag ends the body. AttachRecvManage.send is called each time getBytes runs with an
 * attachment.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.thread.data.SendByteBulider;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;

public class SendChatMessage extends SendPacket {
	private BaseChatMessage chatMessage;

	public SendChatMessage(BaseChatMessage msg) {
		this.chatMessage = msg;
		this.mCmd = 0x0114;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider sb = new SendByteBulider();
		sb.addNode(chatMessage.getMsgType());
		
		sb.addNode(GlobalData.getVisitorId());
		// Trailing empty entries are dropped by split, so "7," yields one ID.
		String[] recvIdArray = chatMessage.getRecvIds().split(",");
		// 接收人数
		sb.addNode(recvIdArray.length);
		// 接收人id数组
		for (String rid : recvIdArray) {
			if (!rid.equals(""))
				sb.addNode(Integer.valueOf(rid).intValue());
		}
		// 设置转发消息节点
		sb.addNode(0L);
		sb.addNode(0L);
		
		// 消息内容
		String content = chatMessage.getContent();
		sb.addNode(content.getBytes().length);
		sb.addNode(content.getBytes());
		
		AndroidUtil.printMessage("content len:" + content.getBytes().length
				+ " content:" + content);
		//如果有附件
		if (this.chatMessage.getFileTrans() != null && this.chatMessage.getFileTrans().size() > 0){
			FileTranslation ft=this.chatMessage.getFileTrans().get(0);
			sb.addNode(1L);
			// ft.type must parse as a long, or NumberFormatException stops serialization before
			// the attachment is passed on.
			sb.addNode(Long.parseLong(ft.type));
			sb.addNode(ft.fileid);
			sb.addNode(ft.size);
			// The name length is its char count, written just before the name itself.
			sb.addNode(ft.name.length());
			sb.addNode(ft.name);
			AttachRecvManage.
					getAttachInstance().send(ft,chatMessage.getRecvIds());
		}else{
			sb.addNode(0L);
		}
		return sb.getBytes();
	}

	public BaseChatMessage getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(BaseChatMessage chatMessage) {
		this.chatMessage = chatMessage;
	}

}
