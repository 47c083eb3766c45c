package com.ixvitro.bqpublic.manager.chat;

import android.os.Bundle;
import android.os.Message;

import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.faces.FacesConverter;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessagePacket;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.server.data.chat.OfflineRingTimeHelper;
import com.ixvitro.bqpublic.server.data.chat.SendChatMessage;
import com.ixvitro.bqpublic.server.data.common.SMessageSid;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 *
 * @ClassName: MessageManager
 * @Description: 处理消息的基类
 */
public abstract class MessageManager {

	//时间误差，客户端与服务器端的时间差
	public static long timeInterver = 0L;
	protected static final Logger logger = Logger.getLogger("");

	protected DataParser dp;
	protected SMessagePacket smp;
	protected boolean sendsuccess = true;

	public abstract void execute(byte[] data, short sendType, boolean isLong);

	public abstract Chat sendRequest(SendChatMessage scm) throws IOException;

	public abstract Chat saveMessage(BaseChatMessage msg, boolean isLong);

	/**
	 *
	 * @Title: executeLogic
	 * @Description: 委托模式，子类执行方法
	 * @param @param dp
	 * @param @param sendType
	 * @param @param isLong true receive short Message or false SyncData
	 * @param @param chatId
	 * @param @param recvSid
	 * @param @param sendTime
	 * @param @param isRead
	 * @param @return
	 * @return Chat
	 * @throws
	 */
	public abstract Chat executeLogic(DataParser dp, short sendType,
			boolean isLong, long chatId, long recvSid, long sendTime, boolean isRead);
	/**
	 *
	 * @Title: ringAfterSaveMessage
	 * @Description: 保存完成后进行震动与铃声通知
	 * @param @param scm
	 * @param @param bc
	 * @param @param isLong
	 * @param @param isRead
	 * @param @param offline
	 * @return
	 * @return void
	 * @throws
	 */
	public void ringAfterSaveMessage(BaseChatMessage scm, Chat bc,
			boolean isLong, boolean isRead, boolean offline) {
		// 如果消息已读则不通知
		boolean isNeedNotify = true;
		if (isRead) {
			isNeedNotify = false;
		}
		// A null chat is never notified, even when it is unread.
		if (bc != null && isNeedNotify) {
			// 获得消息通知
			notifyRing(offline, bc);
		}
	}

	/**
	 *
	 * @Title: notifyRing
	 * @Description: 铃声通知
	 * @param @param offline
	 * @param @param bc
	 * @return void
	 * @throws
	 */
	public void notifyRing(boolean offline, Chat bc) {

		// The -1 is always replaced: online messages ring (1), offline ones give 1 or 0 from
		// OfflineRingTimeHelper.
		int isRing = -1;
		if (!offline) { // 在线消息铃声震动
			isRing = 1;
		} else { // 离线消息要判断是否要通知
			isRing = OfflineRingTimeHelper.getInstance().isRing() == true ? 1
					: 0;
		}
		// 有窗体，通知窗体显示
		Message msg = new Message();
		msg.what = GlobalConstant.NEW_MSG_NOTIFY;
		msg.obj = bc;
		msg.arg1 = isRing;
		Bundle b = new Bundle();
		//获取通知头像
		b.putString(GlobalConstant.BUNDLE_NOTIFY_NEW_MSG,FacesConverter.getInstance().getNotifyString(bc.getSubject()));
		msg.setData(b);
		((CrashApplication) GlobalData.applicationContext).sendMessage(msg);

	}

	/**
	 *
	 * @Title: executeSendSid
	 * @Description: 解析收到的sid值
	 * @param @param array
	 * @return SMessageSid
	 * @throws
	 */
	public SMessageSid executeSendSid(byte[] array) {
		DataParser dp = new DataParser(array);
		SMessageSid safn = new SMessageSid();
		safn.convertDataByDp(dp);
		// Offset of server time from local time, in ms. It is positive when the server clock is
		// ahead. For example, update_time 1000500 against a local clock of 1000000 gives 500.
		timeInterver = safn.update_time - System.currentTimeMillis();
		logger.info("executeSendSid:" + safn);
		return safn;
	}
}
