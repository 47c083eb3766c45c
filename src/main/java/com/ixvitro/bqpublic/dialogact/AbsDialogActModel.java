/*
 * Base for ZzyDialogActivity content: subclasses fill its views in setContent and answer its two
 * buttons, reaching the activity through the protected field.
 */
package com.ixvitro.bqpublic.dialogact;

import com.ixvitro.bqpublic.activity.ZzyDialogActivity;

/**
 * 各ZzyDialogAct 实体类的 抽象基类
 */
public abstract class AbsDialogActModel {
	
	protected ZzyDialogActivity activity;
	
	public AbsDialogActModel(ZzyDialogActivity activity){
		this.activity = activity;
	}
	
	/**设置待显示的字符串内容*/
	public abstract void setContent();
	
	/**处理取消按钮点击事件*/
	public abstract void handleCancel();
	
	/**处理确认按钮点击事件*/
	public abstract void handleConfirm();
	
}
