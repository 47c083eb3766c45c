/*
 * What one file transfer state gives a chat row: how the progress bar looks, two status labels and
 * the tap action.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.entity.Chat;

public interface IFileState {

	public void setProgress(ProgressBar pb);
	
	public String getFileStateString();
	
	public String getRecordStateString();
	
	public void click(Activity context, Chat bc);
}
