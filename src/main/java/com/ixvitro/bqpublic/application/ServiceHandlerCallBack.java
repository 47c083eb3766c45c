/*
 * Handler callback that reports the outcome of an update check as a toast and clears
 * GlobalData.isUpdating, so that another update can be started afterwards.
 */
package com.ixvitro.bqpublic.application;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.UpdateManage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import org.apache.log4j.Logger;

public class ServiceHandlerCallBack implements Handler.Callback {

	private static final Logger logger = Logger.getLogger(ServiceHandlerCallBack.class);

	private final Context context;

	public ServiceHandlerCallBack(Context context) {
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		logger.info("handleMessage:" + msg.what);
		switch (msg.what) {

		case UpdateManage.UPDATE_NO_NEED:// 无需升级
			AndroidUtil.showShortToast(context, R.string.update_no_need);
			GlobalData.isUpdating = false;
			break;
		case UpdateManage.UPDATE_FAIL:// 升级失败
			AndroidUtil.showShortToast(context, R.string.update_failed);
			GlobalData.isUpdating = false;
			break;
		}
		// Returning false tells the Handler the message is not fully consumed, so the owning
		// Handler's own handleMessage still receives it.
		return false;
	}

}
