/*
 * Renders a video message card with a name, description, date, duration and preview image. The
 * type is fixed at 12 for both directions, and the progress, file view and play state hooks do
 * nothing. setContent fills the views from the video payload and loads the preview asynchronously,
 * with the default icon as fallback.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.VideoMessage;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.util.DateUtil;
import com.dorlarex.bqpublic.R;

public class ChatVideoMsgItem extends AbsChatFileItem{
	public ChatVideoMsgItem(Chat chatMessage) {
		super(chatMessage);
		 type = 12;
		 videoMessage = chatMessage.videoMessage;
	}
	@Override
	public int getLayoutId() {
		return R.layout.chat_video_msg;
	}
	private VideoMessage videoMessage;
	public void setImage(ImageView iv) {}
	
	/**
	 * The duration is 0 when the message has no video payload.
	 */
	public long getFileTimeLength() {
		return (videoMessage != null ? videoMessage.duration : 0L);
	}
	
	public void setContent(Context context, final TextView titleTv, TextView dateTv, final ImageView picIv, TextView summaryTv, TextView durationTv) {
		// Without a video payload nothing is bound, and the views keep their earlier content.
		if (videoMessage != null) {
			titleTv.setText(videoMessage.name);
			summaryTv.setText(videoMessage.description);
			dateTv.setText( getTime(context, chatMessage.time));
			// The stored duration is formatted for video display through DateUtil.
			durationTv.setText(DateUtil.converLongTimeToStrForVideo(videoMessage.duration));
			// With no preview link, the default icon is shown. The callback only sets the bitmap
			// when the URL still matches the preview link last requested for this view.
			picIv.setTag(R.id.picIv, videoMessage.picLink);
			if (videoMessage.picLink != null) {
				GlobalData.asyncImageLoader.loadDrawable(
						videoMessage.picLink, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null
										&& imageUrl.equals(picIv.getTag(R.id.picIv))) {
									picIv.setImageBitmap(imageDrawable);
								}
							}
						},   5,  1);
			} else {
				picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());				
			}
		}
	}
	
	/**
	 * Reads the link straight from the payload, so callers need a video payload to be present.
	 */
	public String getVideoLink(){
		return videoMessage.videoLink;
	}
	
	private String getTime(Context context, long time) {
		return DateUtil.getChineseDateStr(time);
	}
	
	@Override
	public void updateProgress(int rate) {}
	@Override
	public void updateFileView(FileTranslation ft) {}
	@Override
	public void setPlayState(boolean isPlay) {}
}
