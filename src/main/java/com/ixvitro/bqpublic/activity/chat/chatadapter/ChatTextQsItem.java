/*
 * Holds a text message from a single chat and turns its content into a cached spannable with face
 * images. Type 19 is sent and 18 received. Success and tip state come from the single chat record,
 * not from the parent class.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.text.SpannableString;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.faces.FacesConverter;
import com.dorlarex.bqpublic.R;

public class ChatTextQsItem extends AbsChatItem {
	public ChatTextQsItem(Chat chatMessage) {
		super(chatMessage);
		 if(isSend()) {
			 type = 19;
		 }else {
			 type = 18;
		 }
	}
	
	/**
	 * 缓存转换表情后的文本
	 */
	private SpannableString cacheString;
	
	/**
	 * 将内容转换为带表情的文本并缓存
	 */
	public SpannableString getText(int limitHeight) {
		if(cacheString == null) {
			cacheString = FacesConverter.getInstance().getFacesSpannableString(GlobalData.applicationContext, getContent(), limitHeight);
		}
		return cacheString;
	}
	public String getContent() {
		String result = "";
		SingleChat chat = chatMessage.singleChat;
		if(chat!=null){
			result = chat.content;
		}
		// Content is never null: a missing single chat and null content both give an empty string,
		// so getText always converts a string.
		if(result == null) {
			result = "";
		}
		
		return result;
	}
	public boolean isTipMsg() {
		boolean result = false;
		SingleChat chat = chatMessage.singleChat;
		if(chat!=null){
			result = chat.isTipMsg;
		}
		return result;
	}
	
	@Override
	public boolean isSendSuccess() {
		boolean result = false;
		// Reads the single chat state directly and reports false when there is no single chat.
		SingleChat chat = chatMessage.singleChat;
		if(chat!=null){
			result = chat.state;
		}
		return result;
	}
	
	@Override
	public int getLayoutId() {
		return type == 18 ? R.layout.chat_item_qs_text_left :R.layout.chat_item_qs_text_right;
	}
}
