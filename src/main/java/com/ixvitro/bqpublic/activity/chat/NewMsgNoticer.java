/*
 * Lazily created singleton that posts a status-bar notification for each incoming message. Every
 * post uses the same tag and id, so it replaces the previous one. The title shows a running count
 * until clear() is called, and tapping opens BqPublicActivity as single-top.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.dorlarex.bqpublic.R;

import java.util.HashSet;
import java.util.Set;

public class NewMsgNoticer {

	private static NewMsgNoticer instance;

	/**
	 * Increased once per notification and shown in the title; clear() sets it back to 0.
	 */
	private int newMsgCount; // 条数

	private Set<Long> baseChatIdSet = new HashSet<Long>();

	public static NewMsgNoticer getInstance() {
		// Created on the first call and shared after that.
		if (instance == null)
			instance = new NewMsgNoticer();
		return instance;
	}

	public void notificationNewMess(Context context, String from,
			String content) {
		// 消息通知栏
		// 定义NotificationManager
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		Context mContext = context.getApplicationContext();
		Spanned message = null;
		// Content longer than 16 characters is cut to its first 16 plus "...", so 20 characters
		// show as 16 followed by "...". The ticker still carries the full text.
		if(content!= null && content.length() > 16){
			message = Html
					.fromHtml("<font color=\"#eda918\">" + content.substring(0, 16) + "...</font>");
		}else{
			message = Html
					.fromHtml("<font color=\"#eda918\">" + content + "</font>");
		}

		Notification n = new Notification(R.drawable.logo, GlobalData.getCompanyName() + ":"
				+ content, System.currentTimeMillis());
		// 设置指示灯
		n.ledARGB = Color.GREEN;
		n.ledOnMS = 100;
		n.ledOffMS = 100;
		n.flags = Notification.FLAG_SHOW_LIGHTS;

		// Added to the light flag, so the notification both blinks and dismisses itself when
		// tapped.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		newMsgCount++;
		// 定义intent跳转
		Intent notifyIntent = getChatActivityIntent(mContext);
		// With a count of 3 the title is the company name, then "(3", then the
		// notification_messtitle string and ")".
		String title = GlobalData.getCompanyName() + "(" + newMsgCount
				+ mContext.getResources().getString(R.string.notification_messtitle)+")";
		// FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so the tap always uses the
		// newest intent.
		n.setLatestEventInfo(mContext, title, message, PendingIntent
				.getActivity(mContext, 0, notifyIntent,
						PendingIntent.FLAG_CANCEL_CURRENT));
		// 启动通知
		mNotificationManager.notify("network", 10000, n);
	}

	private Intent getChatActivityIntent(Context context) {
		Intent appIntent = new Intent(context, BqPublicActivity.class);
		// SINGLE_TOP reuses the activity when it is already on top instead of starting a second
		// copy.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return appIntent;
	}

	private Intent getMainActivityIntent(Context context) {
		Intent appIntent = new Intent(context, BqPublicActivity.class);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return appIntent;
	}

	public void clear() {
		newMsgCount = 0;
		baseChatIdSet.clear();
	}

}
