/*
 * Runs on the application's main looper and turns app-wide messages into user feedback. A new chat
 * message can play a sound and vibrate, and it posts a system notification when the app is not in
 * front. Update results, storage problems and text carried in a message become short toasts, and a
 * data-fetch failure opens CannotGetTheDataActivity once. notifyNewMsg checks the system stream
 * volume before playRing and the ringer mode before vibrate. The player field holds the
 * MediaPlayer that is playing until its completion listener releases it.
 */
package com.ixvitro.bqpublic.application;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.ixvitro.bqpublic.activity.CannotGetTheDataActivity;
import com.ixvitro.bqpublic.activity.chat.NewMsgNoticer;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.UpdateManage;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import org.apache.log4j.Logger;

public class ApplicationHandler extends Handler {

	private static final Logger logger = Logger.getLogger(ApplicationHandler.class);

	private Context context;
	private MediaPlayer player;

	public ApplicationHandler(Context context) {
		// Binding to the context's main looper makes handleMessage run on the UI thread, so the
		// toasts and activity starts below happen there whichever thread sent the message.
		super(context.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		logger.info("receive message:" + msg);
		switch (msg.what) {
		case GlobalConstant.NEW_MSG_NOTIFY:// 有新信息
			// Only arg1 == 1 asks for sound and vibration; any other value goes straight to the
			// notification check.
			int arg = msg.arg1;
			if (arg == 1) {
				// 播放通知声音
				notifyNewMsg();
			}
			if (!AndroidUtil.isClientRunTop(context)) {
				AndroidUtil.printMessage("发送通知。。。");
				// msg.obj must be a Chat here: the title is built from its singleChat sender and
				// the body from the bundle, and a null singleChat skips the notification.
				Chat bc = (Chat) msg.obj;
				SingleChat sc = bc.singleChat;
				if (sc != null) {
					String title = context
							.getString(R.string.notification_messagetile_sender)
							+ sc.sender;
					String message = msg.getData().getString(
							GlobalConstant.BUNDLE_NOTIFY_NEW_MSG);
					NewMsgNoticer.getInstance().notificationNewMess(context,
							title, message);
				}
			}
			break;
		case UpdateManage.UPDATE_NO_NEED:// 无需升级
			AndroidUtil.showShortToast(context, R.string.update_no_need);
			break;
		case UpdateManage.UPDATE_FAIL:// 升级失败
			AndroidUtil.showShortToast(context, R.string.update_failed);
			break;
		case GlobalConstant.SDCARD_IS_UNMOUNT:// 未存在外部存储设备
			AndroidUtil.showShortToast(context, R.string.sdcard_is_unmount);
			break;
		case GlobalConstant.SDCARD_IS_FULL:// 存储空间不足
			AndroidUtil.showShortToast(context, R.string.sdcard_is_full);
			break;
		case GlobalConstant.APP_SHOW_TOAST:// 显示消息中带的提示文本
			AndroidUtil.showShortToast(context, msg.obj.toString());
			break;
		case GlobalConstant.APP_CANNOT_GET_THE_DATA:// 无法获取数据
			// The static hasStart flag is set before the start, so repeated failure messages open
			// the screen once; this handler never resets the flag.
			if (!CannotGetTheDataActivity.hasStart) {
				CannotGetTheDataActivity.hasStart = true;
				ActivityStackControlUtil
						.forceStartActivity(CannotGetTheDataActivity.class);
			}
			break;
		}
		logger.info("end handleMessage");
	}

	/**
	 * 通知声音
	 * */
	private void notifyNewMsg() {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int value = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

		if (value != 0) {
			playRing();
		}

		AudioManager audioM = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Only the silent ringer mode suppresses vibration, so the phone vibrates in both normal
		// and vibrate modes, whatever the stream volume was.
		if (audioM.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			vibrate();
		}
	}

	/**
	 * vibrate
	 * */
	private void vibrate() {
		Vibrator v = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Values are alternating off and on times in milliseconds, starting with a wait: 500 off,
		// 250 on, 500 off, 150 on, 500 off.
		long[] pattern = { 500, 250, 500, 150, 500 };

		// -1不重复，非-1为从pattern的指定下标开始重复
		v.vibrate(pattern, -1);
	}

	/**
	 * play ring
	 * */
	private void playRing() {
		// Each call replaces the field with a new player; the listener releases whichever instance
		// the field holds when playback completes.
		player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(
					"msg.mp3");
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			player.setLooping(false);// 设置是否重复播放
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (player != null) {
						player.release();
						player = null;
					}
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
