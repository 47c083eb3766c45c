/*
 * Defines what every chat list row must supply: a view type code, an id, send direction and
 * success, a layout, a time and an avatar bitmap. It also holds two separate sets of integer
 * codes: view types and record types. The two sets reuse the same numbers, so a code only means
 * something inside its own set.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Date;

public interface IChatItem {

	public static final int TYPE_TEXT_LEFT = 0;
	public static final int TYPE_TEXT_RIGHT = 1;
	public static final int TYPE_IMAGE_LEFT = 2;
	public static final int TYPE_IMAGE_RIGHT = 3;
	public static final int TYPE_AUDIO_LEFT = 4;
	public static final int TYPE_AUDIO_RIGHT = 5;
	public static final int TYPE_FILE_LEFT = 6;
	public static final int TYPE_FILE_RIGHT = 7;
	public static final int TYPE_VIDEO_LEFT = 8;
	public static final int TYPE_VIDEO_RIGHT = 9;
	public static final int TYPE_SINGLE_PIC_MSG = 10;
	public static final int TYPE_MORE_PIC_MSG = 11;
	public static final int TYPE_VIDEO_MSG = 12;
	public static final int TYPE_VIDEO_MSG_TEMP = 13;
	public static final int TYPE_IMAGE_QS_LEFT = 14;
	public static final int TYPE_IMAGE_QS_RIGHT = 15;
	public static final int TYPE_AUDIO_QS_LEFT = 16;
	public static final int TYPE_AUDIO_QS_RIGHT = 17;
	public static final int TYPE_TEXT_QS_LEFT = 18;
	public static final int TYPE_TEXT_QS_RIGHT = 19;
	/**
	 * One past the highest view type code, so valid view types run from 0 to TYPE_COUNT - 1, that
	 * is 0 to 19.
	 */
	public static final int TYPE_COUNT = 20;
	
	/**
	 * Record type codes start again at 0 and overlap the view type codes above, so
	 * TYPE_RECORD_TEXT and TYPE_TEXT_LEFT are both 0.
	 */
	public static final int TYPE_RECORD_TEXT = 0;
	public static final int TYPE_RECORD_IMAGE = 1;
	public static final int TYPE_RECORD_AUDIO = 2;
	public static final int TYPE_RECORD_TIP = 3;
	public static final int TYPE_RECORD_FILE = 4;
	public static final int TYPE_RECORD_VOIP = 5;
	/**
	 * Count of record types, so valid record codes run from 0 to 5.
	 */
	public static final int RECORD_TYPE_COUNT = 6;

	public int getType();

	public long getId();

	public boolean isSend();

	public boolean isSendSuccess();

	public int getLayoutId();

	public Date getTime();
	
	public Bitmap getHeadPic(Context context);

}
