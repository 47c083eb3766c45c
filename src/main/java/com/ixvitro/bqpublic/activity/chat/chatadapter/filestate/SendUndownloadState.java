/*
 * Sent file with no transfer running: unlike UndownloadState it shows no bar and no label, and a
 * tap opens the local file.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;

public class SendUndownloadState extends UndownloadState {

	public SendUndownloadState(ChatFileItem item) {
		super(item);
	}

	@Override
	public String getFileStateString() {
		return "";
	}
	
	@Override
	public void setProgress(ProgressBar pb) {
		pb.setVisibility(View.GONE);
	}

	@Override
	public void click(Activity context, Chat bc) {
		File file = new File(item.getFileTrans().filePath);
		// If the file is gone, the tap shows a not-exist toast instead and leaves the state as it
		// is.
		if(file!=null&&file.exists()){
			FileTypeUtil.openFile(file, context);
		}else{
			AndroidUtil.showShortToast(context, R.string.chat_file_not_exist);
		}
	}

}
