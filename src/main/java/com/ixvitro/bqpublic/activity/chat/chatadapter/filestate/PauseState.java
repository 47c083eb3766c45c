/*
 * Paused incoming transfer. It shows the progress so far and a paused label, and a tap resumes
 * receiving from the chat's sender.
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

public class PauseState extends AbsFileState {

	public PauseState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar pb) {
		pb.setVisibility(View.VISIBLE);
		// Paused rates are negative, so negating gives the bar value; a rate of -35 shows 35.
		int rate = -OffLineFileManage.getOffLineFileManageInstance().getRate(item.getFileTrans().id);				
		// With a rate of 0, progress comes from the partial file: 512 of 2048 bytes gives
		// 512*100/2048 = 25. The multiply is done in long, and size must be nonzero.
		if(rate==0){
			File file = new File(item.getFileTrans().filePath);
			rate = (int) (file.length()*100/item.getFileTrans().size);
		}
		pb.setProgress(rate);
	}

	@Override
	public String getFileStateString() {
		return GlobalData.applicationContext.getString(R.string.chat_paused);
	}

	@Override
	public void click(Activity context, Chat bc) {
		// Resuming needs the app to be online and a single-chat sender; offline shows a toast, and
		// a missing sender does nothing.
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
