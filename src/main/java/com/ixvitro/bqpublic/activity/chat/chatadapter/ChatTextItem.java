/*
 * Holds a plain text message and turns its content into a spannable with face images, cached on
 * first use. Type 1 marks sent messages and 0 received ones, which selects the right or left
 * layout.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.text.SpannableString;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.faces.FacesConverter;
import com.dorlarex.bqpublic.R;

public class ChatTextItem extends AbsChatItem {
	public ChatTextItem(Chat chatMessage) {
		super(chatMessage);
		 if(isSend()) {
			 type = 1;
		 }else {
			 type = 0;
		 }
	}

	/**
	 * 缓存转换表情后的文本
	 */
	private SpannableString cacheString;
	public String getContent() {
		String result = "";
		// Once the spannable is cached, this returns an empty string. getText is unaffected,
		// because it only converts while the cache is empty.
		if(cacheString == null && chatMessage.textMessage != null && chatMessage.textMessage.content != null){
			result = chatMessage.textMessage.content;
		}
		return result;
	}
	
	/**
	 * 将内容转换为带表情的文本并缓存
	 */
	public SpannableString getText(int limitHeight) {
		// limitHeight only matters on the first call; later calls return the cached text whatever
		// height is passed.
		if(cacheString == null) {
			cacheString = FacesConverter.getInstance().getFacesSpannableString(GlobalData.applicationContext, getContent(), limitHeight);
		}
		return cacheString;
	}
	
	@Override
	public int getLayoutId() {
		return type == 0 ? R.layout.chat_item_text_left :R.layout.chat_item_text_right;
	}
}
