/*
 * Base for all file states: it keeps the item, and the record text equals the file-state text
 * unless a subclass overrides it.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;

public abstract class AbsFileState implements IFileState {

	protected ChatFileItem item;
	
	public AbsFileState(ChatFileItem item){
		this.item = item;
	}
	
	@Override
	public String getRecordStateString() {
		return getFileStateString();
	}
	
}
