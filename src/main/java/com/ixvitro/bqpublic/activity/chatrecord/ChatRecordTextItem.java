/*
 * Text record row that stores type 0 in the inherited field and returns it, and uses the record
 * text layout.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatTextQsItem;
import com.ixvitro.bqpublic.entity.Chat;
import com.dorlarex.bqpublic.R;

public class ChatRecordTextItem extends ChatTextQsItem {

	public ChatRecordTextItem(Chat chatMessage) {
		super(chatMessage);
		type=0;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_text;
	}

}
