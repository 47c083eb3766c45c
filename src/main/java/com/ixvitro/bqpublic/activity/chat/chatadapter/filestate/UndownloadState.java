/*
 * Received file not yet fully fetched. If a partial file exists it shows a bar and a paused label;
 * otherwise it shows no bar and a not-received label. A tap starts the download when online.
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

import java.io.File;

public class UndownloadState extends AbsFileState{

	public UndownloadState(ChatFileItem item) {
		super(item);
	}
	
	@Override
	public void setProgress(ProgressBar pb) {
		File file = new File(item.getFileTrans().filePath);
		if(file.exists()){
			pb.setVisibility(View.VISIBLE);
			// Progress is the share of bytes already on disk: 300 of 1200 gives 300*100/1200 = 25.
			// Size must be nonzero.
			int res = (int) (file.length()*100/item.getFileTrans().size);
			pb.setProgress(res);
		}else{
			pb.setVisibility(View.GONE);
		}
	}

	@Override
	public String getFileStateString() {
		File file = new File(item.getFileTrans().filePath);
		// The label uses the same existence check as the bar, so a partial file always shows both
		// the bar and the paused label.
		return file.exists()?GlobalData.applicationContext.getString(R.string.chat_paused):(GlobalData.applicationContext.getString(R.string.chat_not_recv));
	}

	@Override
	public void click(Activity context, Chat bc) {
		// There is no server check here, unlike DeletedState; the factory picks this state only
		// for files that are on the server.
		if(!GlobalData.isOnline()) {
			AndroidUtil.showShortToast(context, R.string.offline_login_cue);
			return;
		}
		SingleChat sChat = bc.singleChat;
		if(sChat!=null){
			OffLineFileManage.getOffLineFileManageInstance().recv(item.getFileTrans(), sChat.sender);
			item.resetState();
		}
	}

}
