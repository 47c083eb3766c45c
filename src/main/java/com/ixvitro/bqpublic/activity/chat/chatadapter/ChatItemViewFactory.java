/*
 * Maps a chat record to the list item class that renders it, using a single instance created on
 * the first call. Types 0 to 5 map directly to item classes. Type 6 dispatches again on the single
 * chat's chatType. Any unknown value, or a missing single chat, falls back to a text item.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;

public class ChatItemViewFactory {
	private static ChatItemViewFactory factory;
	public static ChatItemViewFactory getInstance() {
		if(factory == null) {
			factory = new ChatItemViewFactory();
		}
		return factory;
	}
	
	public IChatItem createChatItemView( Chat chat ) {
		switch (chat.type) {
		case 0:
			return new ChatTextItem(chat);
		case 1:
			return new ChatSinglePicTextItem(chat);
		case 2:
			return new ChatMorePicTextItem(chat);
		case 3:
			return new ChatImageItem(chat);
		case 4:
			return new ChatAudioItem(chat);
		case 5:
			return new ChatVideoMsgItem(chat);
		case 6:
			final SingleChat singleChat = chat.singleChat ;
			if(singleChat == null) {
				return new ChatTextQsItem(chat);
			}
			switch (singleChat.chatType) {
			case 0:
				return new ChatTextQsItem(chat);
			case 1:
			// Single chat types 1, 5 and 6 share the image item, and types 4 and 7 share the file
			// item.
			case 5:
			case 6:
				return new ChatImageQsItem(chat);
			case 2:
				return new ChatAudioQsItem(chat);
			case 4:
			case 7:
				return new ChatFileItem(chat);
			default:
				return new ChatTextQsItem(chat);
			}
		default:
			return new ChatTextItem(chat);
		}
	}
	
}
