/*
 * File record row with type 4 and its own layout; received messages count as sent successfully. A
 * click opens the local file once it is downloaded or was sent.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import android.app.Activity;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;

public class ChatRecordFileItem extends ChatFileItem {

	public ChatRecordFileItem(Chat chatMessage) {
		super(chatMessage);
		type = 4;
	}

	public String getRecordStateString() {
		return state.getRecordStateString();
	}

	@Override
	public boolean isSendSuccess() {
		return super.isSendSuccess() || !isSend();
	}
	

	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_file;
	}

	@Override
	public void click(Activity context, Chat bc) {
		String path = getFileTrans().filePath;
		File file = new File(path);
		// If the file is neither downloaded nor sent, the click does nothing; otherwise a missing
		// file on disk shows a "not exist" toast instead of opening.
		if (getFileTrans().isDonwloaded || isSend()) {
			if (file.exists()) {
				FileTypeUtil.openFile(file,context);
			} else {
				AndroidUtil.showShortToast(context,
						R.string.chat_file_not_exist);
			}
		}
	}

}
