/*
 * Received file that is no longer on the server: no progress bar, an expired label for incoming
 * items, and taps are ignored.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.dorlarex.bqpublic.R;

public class ExpiredState extends AbsFileState{

	public ExpiredState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar pb) {
		pb.setVisibility(View.GONE);
	}

	@Override
	public String getFileStateString() {
		return item.isSend()?"":(GlobalData.applicationContext.getString(R.string.chat_expired));
	}

	@Override
	public void click(Activity context, Chat bc) {		
	}
	
}
