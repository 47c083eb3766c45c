/*
 * Audio record row: reports type 2, uses the record audio layout, and counts received messages as
 * sent successfully.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioQsItem;
import com.ixvitro.bqpublic.entity.Chat;
import com.dorlarex.bqpublic.R;

public class ChatRecordAudioItem extends ChatAudioQsItem {

	public ChatRecordAudioItem(Chat chatMessage) {
		super(chatMessage);
	}

	@Override
	public boolean isSendSuccess() {
		// Received messages are always treated as successful, so only a failed outgoing message
		// can show the send-failure flag.
		return super.isSendSuccess() || !isSend();
	}
	
	@Override
	public int getType() {
		return 2;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_audio;
	}
}
