/*
 * Runs a two-step message sync: sendSyncMsgListRequest asks for message ids past the highest
 * stored receive sid, and executeSynbMsgSidList parses the reply, stores new RecentSid records and
 * the new maximum in one transaction, then requests the bodies. executeSynbChatMessage handles
 * each returned message, deleting its sid record and dispatching by type to the offline-file or
 * chat handler. Static state is shared by all instances: listeners told when receiving starts and
 * ends, sids already requested so none is asked for twice, and base chat ids queued by
 * MessageSyncCallback that notifyEndRecvMsg hands to listeners oldest first.
 */
package com.ixvitro.bqpublic.manager.chat;

import com.ixvitro.bqpublic.callback.IMessageCallBack;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.database.RecentSidDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.entity.RecentSid;
import com.ixvitro.bqpublic.manager.message.MessageType;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManager;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessagePacket;
import com.ixvitro.bqpublic.server.data.chat.SMessageSyncRequest;
import com.ixvitro.bqpublic.server.data.chat.SyncMessagePacket;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 
 * @ClassName: MessageSyncManager
 * @Description: 同步消息
 */
public class MessageSyncManager {

	private static final Logger logger = Logger.getLogger("");

	private static ArrayList<IReceivingMsgStateChanged> iRecvMsg = new ArrayList<IReceivingMsgStateChanged>();

	/**
	 * Only receive sids strictly below this are stored, e.g. with 500 a sid of 500 is dropped; it
	 * is reset to Long.MAX_VALUE after every parse, so a lower value applies to one reply only.
	 */
	public static long filterRecvSid = Long.MAX_VALUE;

	// 如果本地没有同步信息就不显示
	public static boolean hasReceived = false;

	public static long SYNC_ALL_BASECHAT = 0L;

	/**
	 * Reported to listeners when a sync ends unsuccessfully, in place of any queued id.
	 */
	public static long SYNC_BASECHAT_EMPTY = -1L;

	// 异步回调的返回值BasechatId集合
	private static Vector<Long> callbackBcIdList = new Vector<>();
	// 正在同步消息的sid
 	private static Vector<Long> syncingIdList = new Vector<>();

	/**
	 * Listeners are told before the request is queued; the request carries the highest receive sid
	 * saved in settings.
	 */
	public void sendSyncMsgListRequest() throws IOException {
		notifyStartRecvMsg(); 

		long maxsId = SystemSetting.getInstance().getMaxMessageSyncRecvSid();
		SMessageSyncRequest request = new SMessageSyncRequest(maxsId);

		logger.info("sendSyncMsgListRequest->SMessageSyncRequest:" + request);

		SendMessageList.getBQInstance().putMessage(request);
	}

 	/**
 	 * Parse order mirrors the reply: header, minimum receive sid, type count, then per type a chat
 	 * count, per chat flag fields and a message count, per message send sid, receive sid and read
 	 * flag; moving any parse call misreads every later field.
 	 */
 	public void executeSynbMsgSidList(byte[] array) {
		long maxsId = SystemSetting.getInstance().getMaxMessageSyncRecvSid();

		DataParser dp = new DataParser(array);
		SMessagePacket smp = new SMessagePacket();
		smp.fromBytes(dp);

		long minRecvSid = dp.parseLongLong();
		long msgTypeCount = dp.parseLong();

		List<RecentSid> allSidList = new ArrayList<RecentSid>();

		SingleChatDB sdb = new SingleChatDB();
		for (int i = 0; i < msgTypeCount; i++) {

			long msgType = dp.parseLong();
			long chatCount = dp.parseLong();
			for (int k = 0; k < chatCount; k++) {

				long createId = 0;
				long chatId = 0;
				// If the flag count is neither 1 nor 2, no ids or count are read and exactly one
				// message record is parsed with zero ids.
				long msgCount = 1;

				int flagCount = MessageType.getChatFlagCount(msgType);

				// 只有一个标记位
				if (flagCount == 1) {
					createId = dp.parseLong();
					msgCount = dp.parseLong();

				}
				// 两个标记位 单聊或小群聊
				else if (flagCount == 2) {

					createId = dp.parseLong();
					chatId = dp.parseLong();
					msgCount = dp.parseLong();
				}

				for (int j = 0; j < msgCount; j++) {
					RecentSid sid = new RecentSid();
					sid.msgType = msgType;
					sid.createId = createId;
					sid.chatId = chatId;

					sid.sendSid = dp.parseLongLong();
					sid.recvSid = dp.parseLongLong();

					// Only the value 1 counts as read.
					sid.isRead = (dp.parseLong() == 1);

					AndroidUtil.printMessage("sid:"+sid);

					// Sids already in the single chat table by send or receive sid are skipped,
					// yet maxsId below still advances for them.
					if (!sdb.isSendSidExist(sid.sendSid)
							&& !sdb.isRecvSidExist(sid.recvSid)
							&& sid.recvSid < filterRecvSid) {
						allSidList.add(sid);
					}
					if (sid.recvSid > maxsId) {
						maxsId = sid.recvSid;
					}
				}
			}

		}
		filterRecvSid = Long.MAX_VALUE;
		logger.info("minRecvSid:" + minRecvSid + ", maxsId:" + maxsId
				+ ", filterRecvSid:" + filterRecvSid);

		AndroidUtil.printMessage("message addlist:"+allSidList);

		hasReceived = true;

		// 更新数据库
		RecentSidDB rdb = new RecentSidDB();
		// If any step throws, the transaction is not marked successful, the error is only printed,
		// and the body request below is still sent.
		try {
			rdb.beginTransaction();

			rdb.removeOuttimeSid(minRecvSid); // 删除过期的数据
			rdb.insertRecentSids(allSidList); // 将获取到的消息数据在本地只做记录

			// 更新最后一个recvsid
			SystemSetting.getInstance().setMaxMessageSyncRecvSid(maxsId);

			rdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			rdb.endTransaction();
		}

		try {
			// Asks for every sid RecentSidDB returns, which can include sids left over from
			// earlier syncs.
			sendSyncAllBaseChatRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void sendSyncAllBaseChatRequest() throws IOException {

		RecentSidDB rdb = new RecentSidDB();
		List<Long> sids = rdb.getAllSyncRecvSids();
		
		sendSyncChatMessageRequest(sids, new MessageSyncCallback(SYNC_ALL_BASECHAT));

	}

	/**
	 * Like the no-argument form but limited to the first count sids.
	 */
	private void sendSyncAllBaseChatRequest(int count) throws IOException {

		RecentSidDB rdb = new RecentSidDB();
		List<Long> sids = rdb.getFirstSyncRecvSids(count);
		
		sendSyncChatMessageRequest(sids, new MessageSyncCallback(SYNC_ALL_BASECHAT));

	}

	public void sendSyncChatMessageRequest(List<Long> recvSidList,
			IMessageCallBack callback) throws IOException {

		logger.info("sendSyncChatMessageRequest->SyncMessagePacket:"
				+ recvSidList.size());
		
		// Drops sids already in flight and marks the rest as in flight, changing the caller's
		// list; e.g. in flight {1,2}, request {2,3} sends only {3}. With nothing left, receiving
		// ends at once as a success so listeners are not left waiting.
		recvSidList.removeAll(syncingIdList);
		syncingIdList.addAll(recvSidList);
		
		if (recvSidList.size() > 0) {
			SyncMessagePacket smp = new SyncMessagePacket(recvSidList);
			if (callback != null) {
				smp.setmCallback(callback);
			}
			SendMessageList.getBQInstance().putMessage(smp);
		} else {
			notifyEndRecvMsg(true);
		}
	}

	public void executeSynbChatMessage(byte[] array) {

		DataParser dp = new DataParser(array);
		SMessagePacket smp = new SMessagePacket();
		smp.fromBytes(dp);

		long msgType = dp.parseLong();
		// Seconds scaled to milliseconds, e.g. 1700 becomes 1700000.
		long sendTime = dp.parseLong() * 1000L;
		long recvSid = dp.parseLongLong();
		boolean isRead = dp.parseLong() == 1;

		logger.info("executeSynbChatMessage->msgType:" + msgType + ",sendTime="
				+ sendTime + ",recvSid=" + recvSid + ",isRead = " + isRead);

		// 更新数据库
		RecentSidDB rdb = new RecentSidDB();
		// The record goes before dispatch, so unhandled types are still removed.
		rdb.removeRecvSid(recvSid);

		// Types 4 and 25 pass false as the offline handler's last flag, 21 passes true, 28 goes to
		// the chat handler with chat id 0, and other types are ignored.
		switch ((int) msgType) {
		case 4: {
			OffLineFileManager ofm = new OffLineFileManager();
			ofm.executeLogic(dp, (short) 0, true, recvSid,
					sendTime, isRead, false);

			break;
		}
		case 21: {
			OffLineFileManager ofm = new OffLineFileManager();
			ofm.executeLogic(dp, (short) 0, true, recvSid,
					sendTime, isRead, true);

			break;
		}
		case 25: {
			OffLineFileManager ofm = new OffLineFileManager();
			ofm.executeLogic(dp, (short) 0, true, recvSid,
					sendTime, isRead, false);

			break;
		}

		case 28: {
			ChatMessageManager ssm = new ChatMessageManager();
			ssm.executeLogic(dp, (short) 0, true, 0, recvSid,
					sendTime, isRead);
			break;
		}
		}

	}

	public void reqeustForMore() {
	}

	public static void registerNotify(IReceivingMsgStateChanged iRecv) {
		if (!iRecvMsg.contains(iRecv)) {
			iRecvMsg.add(iRecv);
		}
	}

	public static void removeNotify(IReceivingMsgStateChanged iRecv) {
		iRecvMsg.remove(iRecv);
	}

	public static void notifyStartRecvMsg() {
		for (IReceivingMsgStateChanged i : iRecvMsg) {
			if (i != null)
				i.startReceivingMsg();
		}

	}

	/**
	 * Clears in-flight sids so later requests can ask for them again, then takes the oldest queued
	 * base chat id, or 0 if none; on failure it reports SYNC_BASECHAT_EMPTY but still consumes a
	 * queued id.
	 */
	public static void notifyEndRecvMsg(boolean isSuccess) {
		
		//清空id列表
		syncingIdList.clear();
		
		//获取basechatId
		long l = 0;
		if(callbackBcIdList.size()>0){
			l = callbackBcIdList.remove(0);
		}
		if(!isSuccess){
			l = SYNC_BASECHAT_EMPTY;
		}

		for (IReceivingMsgStateChanged i : iRecvMsg) {
			if (i != null)
				i.endReceivingMsg(l);
		}
	}

	public static void addCallbackBcId(long bid) {
		callbackBcIdList.add(bid);
	}

 
}
