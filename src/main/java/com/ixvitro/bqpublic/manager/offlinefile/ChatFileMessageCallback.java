/*
 * Handles the server's answer for an outgoing offline-file chat message, found through the
 * FileTranslation's chatId. On success it stores the server sid and time on the single-chat row
 * and updates the parent chat's time inside a transaction, then notifies ChatModel.iMsgNotice if
 * one is set. On failure it marks the row failed and reports that instead.
 */
package com.ixvitro.bqpublic.manager.offlinefile;

import android.util.Log;

import com.ixvitro.bqpublic.activity.chat.ChatModel;
import com.ixvitro.bqpublic.callback.IMessageCallBack;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.server.data.common.SMessageSid;

public class ChatFileMessageCallback implements IMessageCallBack {

	/**
	 * Supplies chatId, the key used to look up the single-chat row in both outcomes.
	 */
	private FileTranslation ft;
	
	public ChatFileMessageCallback(FileTranslation ft) {
		this.ft = ft;
	}
	
	@Override
	public void handleResult(byte[] result) {

	}

	@Override
	public void doSendSuccess(byte[] result) {
		ChatMessageManager cmm = new ChatMessageManager();
		SMessageSid sms = cmm.executeSendSid(result);
		Log.e("send", sms.toString());
		ChatDB chatDb = new ChatDB();
		SingleChatDB scdb = new SingleChatDB();
		try {
			chatDb.beginTransaction();
			scdb.setChatSidAndTime(ft.chatId,sms.mSid,sms.update_time);//sid时间排序
			SingleChat sc = scdb.findSingleChatById(ft.chatId);
			if(sc != null){
				sc.state = true;
				Chat chat = chatDb.findChatById(sc.baseChatId);
				if(chat != null){
					chat.time = sms.update_time;
					chat.singleChat = sc;
					chatDb.updateTime(sc.baseChatId,sms.update_time);
					// The transaction is marked successful only when both the single-chat and its
					// parent chat are found; otherwise endTransaction runs without that mark.
					chatDb.setTransactionSuccessful();
					if(ChatModel.iMsgNotice != null){
						ChatModel.iMsgNotice.noticeMsgSendState(chat, sc, true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs even when a lookup throws, so the transaction begun above is always ended.
			chatDb.endTransaction();
		}
		if(SystemSetting.getInstance().getIsHavingLogin()) {
			SystemSetting.getInstance().setIsHavingLogin(false);
		}
		// Recorded on every success, whether or not the rows were found.
		SystemSetting.getInstance().setSendMessageLastTime(System.currentTimeMillis());// 成功记录上次发送消息的时间
	}

	@Override
	public void doSendFailure() {
		SingleChatDB sdb = new SingleChatDB();
		ChatDB cDb = new ChatDB();
		// The failure mark is written before the row is reloaded, so the notified SingleChat
		// carries the failed state.
		sdb.updateFailureChat(ft.chatId);
		SingleChat sc = sdb.findSingleChatById(ft.chatId);
		if(sc != null){
			Chat chat = cDb.findChatById(sc.baseChatId);
			if(chat != null){
				if(ChatModel.iMsgNotice != null){
					ChatModel.iMsgNotice.noticeMsgSendState(chat, sc, false);
				}
			}
		}
	}

}
