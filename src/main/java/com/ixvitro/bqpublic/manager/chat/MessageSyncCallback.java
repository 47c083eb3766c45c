/*
 * When the sync packet it is attached to reports success, queues its base chat id for
 * MessageSyncManager; send failures and results are ignored.
 */
package com.ixvitro.bqpublic.manager.chat;

import com.ixvitro.bqpublic.callback.IMessageCallBack;

public class MessageSyncCallback implements IMessageCallBack {

	private long basechatId;
	public MessageSyncCallback(long basechatId){
		this.basechatId = basechatId;
	}

	@Override
	public void doSendSuccess(byte[] array) {

		// 设置添加一个BasechatId，表示这个id收到了回执的数据包
		MessageSyncManager.addCallbackBcId(basechatId);
	}

	@Override
	public void doSendFailure() {

	}

	@Override
	public void handleResult(byte[] array) {

	}

}
