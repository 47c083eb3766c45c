/*
 * Running transfer in either direction. It shows a progress bar driven by the manager's rate, an
 * empty file label, and an uploading or downloading record label. A tap stops the transfer.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.dorlarex.bqpublic.R;

public class DownloadingState extends AbsFileState{

	public DownloadingState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar pb) {
		pb.setVisibility(View.VISIBLE);
		// The factory picks this state only when the rate is positive, and the value goes straight
		// to the bar; a rate of 40 sets the progress to 40.
		int rate = OffLineFileManage.getOffLineFileManageInstance().getRate(item.getFileTrans().id);				
		pb.setProgress(rate);
	}

	@Override
	public String getFileStateString() {
		return "";
	}
	
	@Override
	public String getRecordStateString(){
		return item.isSend()?GlobalData.applicationContext.getString(R.string.chat_uploading):GlobalData.applicationContext.getString(R.string.chat_downloading);
	}

	@Override
	public void click(Activity context, Chat bc) {
		// The transfer is stopped by its id, and only then is the item reset.
		OffLineFileManage.getOffLineFileManageInstance().stop(item.getFileTrans().id);
		item.resetState();
	}

}
