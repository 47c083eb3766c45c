/*
 * File present on the device: no progress bar, no label, and a tap opens it.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.entity.Chat;

import java.io.File;

public class NormalState extends AbsFileState{

	public NormalState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar pb) {
		pb.setVisibility(View.GONE);
	}

	@Override
	public String getFileStateString() {
		return "";
	}
	
	@Override
	public void click(Activity context, Chat bc) {
		String path = item.getFileTrans().filePath;
		File file = new File(path);
		// The file is checked again on tap because it may have gone since the state was chosen; in
		// that case the item is reset instead of the file being opened.
		if(file!=null&&file.exists()){
			FileTypeUtil.openFile(file, context);
		}else{
			item.resetState();
		}
	}

}
