/*
 * Lazily created singleton that counts ring() calls and decides in end() whether to post message
 * 551 to the application object. Every path through end() clears the count and the timestamp, so
 * each batch is counted from zero.
 */
package com.ixvitro.bqpublic.server.data.chat;

import android.os.Message;

import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.common.GlobalData;

/**
 * 此类用来统计消息提醒间隔：连续收到多条消息且间隔超过10S时，发出提醒通知
 * 
 */
public class OfflineRingTimeHelper {
	private static final int RINGINTERVAL = 10;
	private long recvTime;
	private int num;

	private static OfflineRingTimeHelper instance;

	private OfflineRingTimeHelper() {

	}

	public static OfflineRingTimeHelper getInstance() {
		if (instance == null)
			instance = new OfflineRingTimeHelper();
		return instance;
	}

	/**
	 * Returns without notifying when at most one ring was counted, or when less than RINGINTERVAL
	 * seconds (10 000 ms) separate now from recvTime. Only otherwise is the message sent.
	 */
	public void end() {
		if (num <= 1) {
			num = 0;
			this.recvTime = 0;
			return;
		}

		long time = System.currentTimeMillis();
		if (time - recvTime < RINGINTERVAL * 1000) {
			num = 0;
			this.recvTime = 0;
			return;
		}

		Message msg = new Message();
		msg.what = 551;
		((CrashApplication) GlobalData.applicationContext).sendMessage(msg);
		this.recvTime = 0;
		num = 0;
	}

	public void ring() {
		num++;
	}

	public void setLoadMore(boolean loadMore) {
	}

	public boolean isRing() {
		return false;
	}
}
