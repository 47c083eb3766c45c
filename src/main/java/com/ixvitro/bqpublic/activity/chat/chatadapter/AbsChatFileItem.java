/*
 * Extends a chat item with the hooks that file-style messages need: new file data, playback state
 * and transfer progress.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;

public abstract class AbsChatFileItem extends AbsChatItem {

	public AbsChatFileItem(Chat chatMessage) {
		super(chatMessage);
	}
	
	public abstract void updateFileView(FileTranslation ft);
	
	public abstract void setPlayState(boolean playState);
	
	public abstract void updateProgress(int progress);
	
}
