/*
 * Base for chat list items. It reads id, time, send direction and delivery state from the wrapped
 * Chat. Subclasses must set `type` in their constructors.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.dorlarex.bqpublic.R;

import java.util.Date;

public abstract class AbsChatItem implements IChatItem {
	/**
	 * Set by each subclass: received and sent variants get different codes, which pick the row
	 * layout.
	 */
	protected int type;
	protected Chat chatMessage;
	public AbsChatItem(Chat chatMessage) {
		super();
		this.chatMessage = chatMessage;
	}
	
	
	@Override
	public int getType() {
		return type;
	}

	@Override
	public long getId() {
		return chatMessage.id;
	}
	
	/**
	 * Null when the message has no single-chat part, and callers must allow for that.
	 */
	public FileTranslation getFileTrans(){
		return chatMessage.singleChat != null ? chatMessage.singleChat.fileTrans : null;
	}

	@Override
	public Date getTime() {
		return new Date(chatMessage.time);
	}

	public Chat getChatMessage() {
		return chatMessage;
	}
	
	@Override
	public boolean isSendSuccess(){
		// A message with no single-chat part counts as sent successfully.
		return chatMessage.singleChat != null ? chatMessage.singleChat.state : true;
	}
	
	@Override
	public Bitmap getHeadPic(Context context) {
		
		Bitmap b ;
		// Received messages show the company icon from the shared bitmap model. Sent ones decode
		// the local person drawable again on each call.
		if (!isSend()) {
			b = GlobalData.mBitmapModel.getCompanyHeadIcon();
		}else {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_person);
		}
		
		return b ;
	}

	@Override
	public boolean isSend(){
		return chatMessage.chatType == Chat.CHATTYPE_SEND;
	}

}
