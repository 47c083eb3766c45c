/*
 * Renders a single-article message with a title, summary, date and cover, and opens the article in
 * the web activity. Type 10 and a fixed layout are used for both directions. The cover loads
 * asynchronously and falls back to the default icon.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.util.DateUtil;
import com.dorlarex.bqpublic.R;

public class ChatSinglePicTextItem extends AbsChatItem {
	public ChatSinglePicTextItem(Chat chatMessage) {
		super(chatMessage);
	}

	@Override
	public int getType() {
		return 10;
	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_single_pic_msg;
	}

	public void setContent(Context context, final TextView titleTv, TextView dateTv, final ImageView picIv, TextView summaryTv) {
		// Without an article payload nothing is bound, so the views keep their earlier content.
		if (chatMessage.singlePicMessage != null) {
			titleTv.setText(chatMessage.singlePicMessage.title);
			summaryTv.setText(chatMessage.singlePicMessage.summary);
			// The date comes from the message time, not from the article payload.
			dateTv.setText( getTime(context, chatMessage.time));
			// With no cover, the default icon is shown. The callback only applies the bitmap when
			// the loaded URL matches the cover the view is currently bound to, which protects reused views.
			picIv.setTag(R.id.picIv, chatMessage.singlePicMessage.cover);
			if (chatMessage.singlePicMessage.cover != null) {
				GlobalData.asyncImageLoader.loadDrawable(
						chatMessage.singlePicMessage.cover, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null
										&& imageUrl != null && imageUrl.equals(picIv.getTag(R.id.picIv))) {
									picIv.setImageBitmap(imageDrawable);
								}
							}
						},   1,  1);
			} else {
				picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());				
			}
		}
	}
	
	/**
	 * Does nothing when the payload or its link is missing.
	 */
	public void goShowArticle(Context context) {
		if(chatMessage.singlePicMessage != null && chatMessage.singlePicMessage.link != null) {
			goShowArticle(context, chatMessage.singlePicMessage.link);
		}
	}
	

	/**
	 * The link reaches the web activity in the article_url extra.
	 */
	protected void goShowArticle(Context context , String articleUrl) {
		Intent intent = new Intent(context, BqPublicWebActivity.class);
		intent.putExtra("article_url", articleUrl);
		context.startActivity(intent);
	}
	
	private String getTime(Context context, long time) {
		return DateUtil.getChineseDateStr(time);
	}
}
