/*
 * Sent file missing on the device: it looks like DeletedState, whose label is empty for sent
 * items, but a tap only shows a fixed toast.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.util.AndroidUtil;

public class SendDeletedState extends DeletedState{

	public SendDeletedState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void click(Activity context, Chat bc) {
		AndroidUtil.showShortToast(context, "文件不存在！");
	}

}
