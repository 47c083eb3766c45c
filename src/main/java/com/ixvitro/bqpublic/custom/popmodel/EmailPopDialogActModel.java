/*
 * Menu model for a tapped email address, with content holding the address: copy it, open a mail
 * composer addressed to it, or close the dialog.
 */
package com.ixvitro.bqpublic.custom.popmodel;

import android.content.Intent;
import android.net.Uri;

import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

public class EmailPopDialogActModel extends AbsPopwinDialogActModel {
	
	/**
	 * Index order matters: 0 copy, 1 send and 2 cancel match the cases in handleClickListener.
	 */
	public static int[] emailMenu = new int[]{
		R.string.email_span_copy,
		R.string.email_span_send,
		R.string.cancel
	};
	
	public EmailPopDialogActModel(PopwinDialogActivity activity) {
		super(activity);
	}

	@Override
	public void handleClickListener(int pos) {
		switch (pos) {
		case 0:
			copyText(content);
			break;
		case 1:
			sendEmail(content);
			break;
		case 2:
			activity.finish();
			break;
		}
	}
	
	/**
	 * 发送邮件
	 * @param content 邮箱地址
	 */
	private void sendEmail(String content) {
		Intent toSendMail=new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with a mailto: URI matches only mail apps; for an address x the data
		// becomes mailto:x.
		toSendMail.setData(Uri.parse("mailto:"+content));
		// Needed because the start below goes through the application context, which is not an
		// Activity.
		toSendMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			GlobalData.applicationContext.startActivity(toSendMail);
		} catch (Exception e) {//找不到对应的应用，提示安装邮件应用
			AndroidUtil.showShortToast_All(GlobalData.applicationContext, R.string.no_found_email_app);
		}
	}
	
	@Override
	public int[] getMenu() {
		return emailMenu;
	}
	
	@Override
	public int getTitle() {
		return R.string.email_span_title;
	}
}
