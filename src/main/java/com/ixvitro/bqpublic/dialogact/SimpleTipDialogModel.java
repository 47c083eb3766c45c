/*
 * Shows a one-button tip: the cancel button is hidden, and confirming closes the dialog activity
 * and then the activity held in GlobalData.applicationContext.
 */
package com.ixvitro.bqpublic.dialogact;

import android.app.Activity;
import android.view.View;

import com.ixvitro.bqpublic.activity.ZzyDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;

/**
 * 提示信息对话框
 */
public class SimpleTipDialogModel extends AbsDialogActModel {
	
	private String message;
	
	public SimpleTipDialogModel(ZzyDialogActivity activity,String message){
		super(activity);
		this.message = message;
	}
	
	@Override
	public void setContent() {
		activity.contentTv.setText(message);
		activity.cancelBtn.setVisibility(View.GONE);
	}

	@Override
	/*取消按钮  点击动作*/
	public void handleCancel() {
	}

	@Override
	/*确认按钮  点击动作*/
	public void handleConfirm() {
		activity.finish();
		// The cast requires GlobalData.applicationContext to hold an Activity; any other Context
		// throws ClassCastException here.
		Activity app = (Activity) GlobalData.applicationContext;
		app.finish();
	}

}
