/*
 * Clears the whole chat history after confirmation: setContent shows the message with a cancel
 * button, and handleConfirm deletes every record off the UI thread, then refreshes and closes.
 */
package com.ixvitro.bqpublic.dialogact;

import android.app.Activity;
import android.view.View;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ZzyDialogActivity;
import com.ixvitro.bqpublic.activity.main.VKFChatManager;

/**
 * 清空聊天记录的对话框
 */
public class ClearMsgDialogModel extends AbsDialogActModel {
	
	private String message;
	
	public ClearMsgDialogModel(ZzyDialogActivity activity,String message){
		super(activity);
		this.message = message;
	}
	
	@Override
	public void setContent() {
		activity.contentTv.setText(message);
		activity.cancelBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleCancel() {
	}

	@Override
	public void handleConfirm() {
		activity.showDialog();
		// The delete runs on a new thread so the UI thread is not blocked; everything touching
		// views is posted back with runOnUiThread.
		new Thread(){
			public void run() {
				VKFChatManager.getInstance().deleteAllRecord();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The static instance may be null when that screen is not alive, and the
						// reload is then skipped.
						if (BqPublicActivity.instance != null) {
							BqPublicActivity.instance.reloadBasechatData();
						}
						activity.dismissDialog();
						// RESULT_OK tells the starting activity that the records were cleared.
						activity.setResult(Activity.RESULT_OK, null);
						activity.finish();
					}
				});
			}
		}.start();
	}
}
