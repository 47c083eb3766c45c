/*
 * Paused upload: keeps PauseState's bar and paused label, but a tap sends the transfer again with
 * an empty second argument and resets the item, with no online check.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;

public class SendPauseState extends PauseState {

	public SendPauseState(ChatFileItem item) {
		super(item);
	}
	
	@Override
	public void click(Activity context, Chat bc) {
		OffLineFileManage.getOffLineFileManageInstance().send(item.getFileTrans(), "");
		item.resetState();
	}

}
