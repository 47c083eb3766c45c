/*
 * Renders a multi-article message: the first entry becomes the header with its title and cover,
 * and each later entry becomes a row in a container. setContent reuses cached row and divider
 * views across binds and detaches them from any old parent before adding them again. Tapping a row
 * opens its article link in the web activity. Covers load asynchronously, with a default icon when
 * none is set.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.MorePicMessage;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.dorlarex.bqpublic.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ChatMorePicTextItem extends AbsChatItem{
	private Logger logger = Logger.getLogger(ChatMorePicTextItem.class);
	
	public ChatMorePicTextItem(Chat chatMessage) {
		super(chatMessage);
	}
	@Override
	public int getType() {
		return 11;
	}
	@Override
	public int getLayoutId() {
		return R.layout.chat_more_pics_msg;
	}
	
	/**
	 * Returns null when the list is null or empty, so callers must check before use.
	 */
	public MorePicMessage getHeadMessage() {
		MorePicMessage headMorePicMessage = null;
		if(chatMessage.morePicMessages != null && chatMessage.morePicMessages.size() > 0) {
			headMorePicMessage = chatMessage.morePicMessages.get(0);
		}
		return headMorePicMessage;
	}
	public void goShowHeadArticle(Context context) {
		MorePicMessage headMorePicMessage = getHeadMessage();
		if(headMorePicMessage != null && headMorePicMessage.link != null) {
			goShowArticle(context, headMorePicMessage.link);
		}
	}
	public void setHeaderContent(Context context, final TextView titleTv, final ImageView picIv) {
		final MorePicMessage headerMessage = getHeadMessage();
		if(headerMessage != null) {
			titleTv.setText( headerMessage.title);
			// The tag holds the cover requested for this view, even when it is null, so a late
			// callback for an earlier cover no longer matches and is ignored.
			picIv.setTag(R.id.picIv, headerMessage.cover);
			if(headerMessage.cover != null) {
				GlobalData.asyncImageLoader.loadDrawable( headerMessage.cover, new ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if(imageDrawable != null && imageUrl != null && imageUrl.equals(picIv.getTag(R.id.picIv))) {
							picIv.setImageBitmap(imageDrawable);
						}
					}
				}, 2, 1);
			}else {
				picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
			}
		}
	}
	
	/**
	 * Row and divider views kept between calls. Index i - 1 serves entry i, since entry 0 is the
	 * header.
	 */
	private List<View> cacheViewList = new ArrayList<View>();
	private List<View> cacheDividerViewList = new ArrayList<View>();
	public void setContent(final Context context, ViewGroup contentLayout, LayoutInflater inflater) {
		if(chatMessage.morePicMessages != null && chatMessage.morePicMessages.size() > 0 && contentLayout != null) {
			contentLayout.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			layoutParams.weight = 1.0f;
			
			LinearLayout.LayoutParams layoutParamsDivider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			final int size = chatMessage.morePicMessages.size();
			View view;
			// The cache only grows. With 4 entries and an empty cache, sizeSpacing is -4, so four
			// rows and four dividers are inflated, and entries 1 to 3 use the first three of each.
			int sizeSpacing = cacheViewList.size() - size;
			if(sizeSpacing < 0) {
				for(int j = 0; j < Math.abs(sizeSpacing); j++) {
					view = LayoutInflater.from( context).inflate(R.layout.chat_more_pic_item, null);
					View dividerView = LayoutInflater.from(context).inflate(R.layout.horizon_divider, null);
					
					cacheViewList.add(view);
					cacheDividerViewList.add(dividerView);
				}
			}
			
			// Starts at 1 because entry 0 is drawn by setHeaderContent; with a single entry no row
			// is added.
			for(int i = 1 ; i < size ; i++) {
				final MorePicMessage morePicMessage = chatMessage.morePicMessages.get(i);
				
				view = cacheViewList.get(i - 1);
				View dividerView = cacheDividerViewList.get(i - 1);
				
				((TextView)view.findViewById(R.id.titleTv) ).setText(morePicMessage.title);
				final ImageView picIv = ( (ImageView)view.findViewById(R.id.picIv));
				if(morePicMessage.cover != null) {
					GlobalData.asyncImageLoader.loadDrawable( morePicMessage.cover, new ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							logger.info("setContent=>imageLoaded:"+imageUrl);
							// Compares against this entry's own cover rather than a view tag.
							if(imageDrawable != null && morePicMessage.cover.equals(imageUrl)) {
								picIv.setImageBitmap(imageDrawable);
							}
						}
					}, 2, 1);
				} else {
					picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
				}
				
				// A cached view may still be attached to a previous container, and adding a view
				// that already has a parent throws, so it is removed first.
				if( ( (ViewGroup) (view.getParent())) != null) {
					((ViewGroup) (view.getParent())).removeView(view);
				}
				contentLayout.addView(view, layoutParams);
				// No divider follows the last row; with 4 entries, dividers come after rows 1 and
				// 2 only.
				if(i != size - 1) {//分割线..
					if( ( (ViewGroup) (dividerView.getParent())) != null) {
						((ViewGroup) (dividerView.getParent())).removeView(dividerView);
					}
					contentLayout.addView(dividerView, layoutParamsDivider);
				}
				
				// The click listener reads the entry from the view tag, so a row opens the article
				// of the entry it was last bound to.
				view.setTag(morePicMessage);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MorePicMessage morePicMsg = (MorePicMessage) v.getTag();
						goShowArticle(context, morePicMsg.link);
					}
				});
			}
		}
	}
	
	protected void goShowArticle(Context context , String articleUrl) {
		Intent intent = new Intent(context, BqPublicWebActivity.class);
		intent.putExtra("article_url", articleUrl);
		context.startActivity(intent);
	}
}
