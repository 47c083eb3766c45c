/*
 * Receives the outcome of sending one chat message and reports it to a Handler. On success it
 * parses the server reply into a server id and time and stores them, with the success state, on
 * the single chat inside a transaction. It then moves the parent Chat to the server time, clears
 * the having-login flag, records the send time and posts CHAT_SEND_SUCCESS with the updated Chat.
 * On failure it marks type 1 messages as failed and posts CHAT_SEND_FAIL with the parent chat id.
 * handleResult does nothing.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvitro.bqpublic.callback.IMessageCallBack;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.server.data.common.SMessageSid;

public class ChatMessageCallBack implements IMessageCallBack {

	private BaseChatMessage msg;
	private Handler handler;

	public ChatMessageCallBack (BaseChatMessage msg,Handler handler) {
		this.msg=msg;
		this.handler=handler;
	}
	
	@Override
	public void doSendSuccess(byte[] data) {
		ChatMessageManager cmm = new ChatMessageManager();
		SMessageSid sms = cmm.executeSendSid(data);
		Log.e("doSendSuccess:",sms.toString());
		Chat chat = null;
		ChatDB chatDb = new ChatDB();
		SingleChatDB scdb = new SingleChatDB();
		try {
			chatDb.beginTransaction();
			scdb.setChatSidAndTime(msg.getMid(), sms.mSid,
					sms.update_time);
			scdb.updateSuccessChat(msg.getMid());
			SingleChat sc = scdb.findSingleChatDataById(msg.getMid());
			if (sc != null) {
				// The flag is set on the in-memory copy so the Chat posted to the handler shows
				// the success.
				sc.state = true;
				// 更新消息内容中的时间
				chat = chatDb.findChatById(sc.baseChatId);
				if (chat != null) {
					chat.time = sms.update_time;
					chat.singleChat = sc;
					// 更新Chat所在的时间
					chatDb.updateTime(sc.baseChatId, sms.update_time);
				}
			}
			// Reached only when every step before it succeeds; an exception is printed, and
			// endTransaction still runs in finally.
			chatDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			chatDb.endTransaction();
		}
		// These settings are updated even when the database work above threw.
		if (SystemSetting.getInstance().getIsHavingLogin()) {
			SystemSetting.getInstance()
					.setIsHavingLogin(false);
		}
		SystemSetting.getInstance().setSendMessageLastTime(
				System.currentTimeMillis());
		// The handler is told only when the parent Chat was found.
		if (chat != null) {
			Message m = handler
					.obtainMessage();
			m.what = GlobalConstant.CHAT_SEND_SUCCESS;
			m.obj = chat;
			m.sendToTarget();
		}

	}

	@Override
	public void doSendFailure() {
		Log.e("callback", "sendfailure callback...");
		int msgtype = msg.getMsgType();
		long id = msg.getMid();
		// chatId stays 0 for other message types, or when the single chat is not found, and is
		// still posted.
		long chatId = 0;
		switch (msgtype) {
		case 1:
			SingleChatDB sdb = new SingleChatDB();
			sdb.updateFailureChat(id);
			SingleChat sc = sdb.findSingleChatById(msg.getMid());
			if (sc != null)
				chatId = sc.baseChatId;
			break;
		}

		Message m = handler
				.obtainMessage();
		m.what = GlobalConstant.CHAT_SEND_FAIL;
		// The id is narrowed to int to fit arg1, so values beyond the int range wrap.
		m.arg1 = (int) chatId;
		m.sendToTarget();

	}
	
	@Override
	public void handleResult(byte[] data) {
		
	}	
}
