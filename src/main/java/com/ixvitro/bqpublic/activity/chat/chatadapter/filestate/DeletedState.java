/*
 * Received file that was downloaded once but is now missing on the device. It hides the progress
 * bar and labels incoming items as deleted. A tap starts a new download when that is allowed.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

public class DeletedState extends AbsFileState{

	public DeletedState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar pb) {
		pb.setVisibility(View.GONE);
	}

	@Override
	public String getFileStateString() {
		// Sent items get an empty label.
		return item.isSend()?"":(GlobalData.applicationContext.getString(R.string.chat_deleted));
	}

	@Override
	public void click(Activity context, Chat bc) {
		// The checks run in order: first the file must still be on the server, then the app must
		// be online. Each failed check shows a toast and returns without changing the state.
		if(!item.getFileTrans().isOnServer){
			AndroidUtil.showShortToast(context, GlobalData.applicationContext.getString(R.string.chat_file_not_exist));
			return;
		}
		if(!GlobalData.isOnline()) {
			AndroidUtil.showShortToast(context, R.string.offline_login_cue);
			return;
		}
		SingleChat sChat = bc.singleChat;
		// Without a single-chat sender nothing happens. The item is reset only after the receive
		// has been requested.
		if(sChat!=null){
			OffLineFileManage.getOffLineFileManageInstance().recv(item.getFileTrans(), sChat.sender);
			item.resetState();
		}
	}

}
