/*
 * Shows the given expiry message in the activity's text view and makes the cancel button visible,
 * the same way ClearMsgDialogModel does.
 */
package com.ixvitro.bqpublic.dialogact;

import android.view.View;

import com.ixvitro.bqpublic.activity.ZzyDialogActivity;

/**
 * 显示“VKF已过期”的对话框
 */
public class ExpiredDialogModel extends AbsDialogActModel {
	
	private String message;
	
	public ExpiredDialogModel(ZzyDialogActivity activity,String message){
		super(activity);
		this.message = message;
	}
	
	@Override
	public void setContent() {
		activity.contentTv.setText(message);
		activity.cancelBtn.setVisibility(View.VISIBLE);
	}

	@Override
	/*取消按钮  点击动作*/
	public void handleCancel() {
	}

	@Override
	/*确认按钮  点击动作*/
	public void handleConfirm() {
	}
	
}
