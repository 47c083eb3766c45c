/*
 * Image record row that stores type 1 in the inherited field and returns it, uses the record image
 * layout, and treats received messages as successful.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatImageQsItem;
import com.ixvitro.bqpublic.entity.Chat;
import com.dorlarex.bqpublic.R;

public class ChatRecordImageItem extends ChatImageQsItem {

	public ChatRecordImageItem(Chat chatMessage) {
		super(chatMessage);
		type = 1;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public boolean isSendSuccess() {
		return super.isSendSuccess() || !isSend();
	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_image;
	}

}
