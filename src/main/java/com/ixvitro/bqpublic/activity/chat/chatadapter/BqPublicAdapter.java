/*
 * Binds the chat messages held by a ChatAdapterModel to list rows. getView inflates a layout per
 * item type, caches its child views in a ChatHolder stored as the row's tag, and then fills in the
 * text, time header, media state, head picture and send-failure flag. Per-row listeners keep the
 * row position and read the item back from the model when they fire. Taps open previews, video,
 * audio or downloads, long presses open a TransportChatPopupWin for copy, scrawl or delete, and
 * the failure icon opens a resend dialog. Resending and deleting remove the item from the model
 * and delete its database rows inside a transaction.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.activity.ScrawlActivity;
import com.ixvitro.bqpublic.activity.VideoActivity;
import com.ixvitro.bqpublic.activity.chat.ChatAdapterModel;
import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.ZzyDialog;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.custom.gifview.GifTextView;
import com.ixvitro.bqpublic.custom.popwin.TransportChatPopupWin;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.FileTranslationDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.database.VoiceMessageDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.ChatHolder;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.MorePicMessage;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DateUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * List adapter whose row order, ids and view types come from dataModel; positions passed to the
 * listeners are indexes into that model.
 */
public class BqPublicAdapter extends BaseAdapter {
	
	private LayoutInflater inflater; 

	/**
	 * Source of every row; the adapter keeps no list of its own, so getCount, getItem and the
	 * listeners all read through this model.
	 */
	private ChatAdapterModel dataModel;
	
	/**
	 * The hosting activity, used for inflation, resources, starting activities, audio playback,
	 * sending messages and hiding panels on touch.
	 */
	private BqPublicActivity context;
	
	/**
	 * Last popup opened by a long press, kept in a field so PopDialogItemClickListener can dismiss
	 * it after a button is handled.
	 */
	private TransportChatPopupWin repostPopwin;
	
	/**
	 * Created on the first resend tap and reused afterwards; its confirm listener is replaced on
	 * each tap so it targets the tapped row.
	 */
	private ZzyDialog resendDialog;
	
	private Logger logger = Logger.getLogger(BqPublicAdapter.class);
	
	/**
	 * Pixel widths of 150dp and 90dp, computed once in the constructor, used as the range for the
	 * voice bubble width.
	 */
	private int PX_LENGTH_OF_150 ;
	 
	private int PX_LENGTH_OF_90 ;
	
	//为真时，刷新界面时重置文件条目状态
	private boolean resetState = false;
	
	//本次刷新中已重置过的文件条目
	private Set<IChatItem> resetItems = new HashSet<>();
	
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call, so it is valid
	 * only during that call.
	 */
	private ChatHolder holder;
	
	/**
	 * Converts the 150dp and 90dp bubble widths to pixels once, so getView does not repeat the
	 * conversion for every voice row.
	 */
	public BqPublicAdapter(BqPublicActivity context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		dataModel = new ChatAdapterModel();
		PX_LENGTH_OF_150 = AndroidUtil.dip2px(context, 150);
		PX_LENGTH_OF_90 = AndroidUtil.dip2px(context, 90);
	}
	
	/**
	 * The item type picks both the layout and the recycled view, so a convertView passed back by
	 * the list always has the holder fields for that type.
	 */
	@Override
	public int getItemViewType(int position) {
		return dataModel.getItem(position).getType();
	}

	/**
	 * ListView requires getItemViewType to return values from 0 up to this count minus one; the
	 * highest type handled here is 19, so any new type must stay below 20.
	 */
	@Override
	public int getViewTypeCount() {
		return 20;
	}

	@Override
	public int getCount() {
		return  dataModel.getSize();
	}

	@Override
	public Object getItem(int position) {
		return dataModel.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return dataModel.getItem(position).getId();
	}

	/**
	 * Builds or reuses the row view, then rebinds all state and listeners for the item at this
	 * position, because a recycled view still carries the previous item's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IChatItem item = dataModel.getItem(position);
		int type = 0;
		if(convertView==null){
			//初始化不同类型的 View;
			convertView = inflater.inflate(item.getLayoutId(), null);
			holder = new ChatHolder();
			// Only the inflation branch needs the type this early, to decide which child views to
			// look up; the bind step reads it again below.
			type = item.getType();
			//文字
			if(type==0 || type==1){
				holder.textGifTv = (GifTextView)convertView.findViewById(R.id.chatTextTv);
			}else if(type==18 || type==19){
				holder.textGifTv = (GifTextView)convertView.findViewById(R.id.chatTextTv);
			}else if(type==2 || type==3){
				//图片
				holder.imageIv = (ImageView)convertView.findViewById(R.id.chatImageIv);
				holder.downloadPb = (ProgressBar)convertView.findViewById(R.id.chatImagePb);
				holder.SourceImgSizeTv = (TextView)convertView.findViewById(R.id.SourceImageSizeTv);
			}else if(type==14 || type==15){
				//即时图片
				holder.imageIv = (ImageView)convertView.findViewById(R.id.chatImageIv);
				holder.downloadPb = (ProgressBar)convertView.findViewById(R.id.chatImagePb);
				holder.SourceImgSizeTv = (TextView)convertView.findViewById(R.id.SourceImageSizeTv);
			}else if(type==4 || type==5){
				//录音
				holder.audioTimeTv = (TextView)convertView.findViewById(R.id.chatAudioTimeTv);
				holder.imageIv = (ImageView)convertView.findViewById(R.id.chatImageIv);
				holder.downloadPb = (ProgressBar)convertView.findViewById(R.id.chatImagePb);
				if(type==4){
					holder.unreadFileIv = (ImageView)convertView.findViewById(R.id.chatUnreadFileIv);
				}
			}else if(type==16 || type==17){
				//即时语音
				holder.audioTimeTv = (TextView)convertView.findViewById(R.id.chatAudioTimeTv);
				holder.imageIv = (ImageView)convertView.findViewById(R.id.chatImageIv);
				holder.downloadPb = (ProgressBar)convertView.findViewById(R.id.chatImagePb);
				if(type==16){
					holder.unreadFileIv = (ImageView)convertView.findViewById(R.id.chatUnreadFileIv);
				}
			}else if(type==6 || type==7){
				//单聊文件
				holder.downloadPb = (ProgressBar)convertView.findViewById(R.id.chatImagePb);
				holder.imageIv = (ImageView)convertView.findViewById(R.id.chatImageIv);
				holder.fileNameTv = (TextView)convertView.findViewById(R.id.chatFileNameTv);
				holder.fileSuffixTv = (TextView)convertView.findViewById(R.id.chatFileSuffixTv);
				holder.fileStateTv = (TextView)convertView.findViewById(R.id.chatFileStateTv);
			}else if(type==10){
				//单条图文消息
				holder.titleTv = (TextView)convertView.findViewById(R.id.titleTv);
				holder.dateTv = (TextView)convertView.findViewById(R.id.dateTv);
				holder.picIv = (ImageView)convertView.findViewById(R.id.picIv);
				holder.summaryTv = (TextView)convertView.findViewById(R.id.summaryTv);
				//图片的规格
				setImageViewSize(holder.picIv);
			}else if(type == 12){
				holder.titleTv = (TextView)convertView.findViewById(R.id.titleTv);
				holder.dateTv = (TextView)convertView.findViewById(R.id.dateTv);
				holder.picIv = (ImageView)convertView.findViewById(R.id.picIv);
				holder.summaryTv = (TextView) convertView.findViewById(R.id.summaryTv);
				//视频时长
				holder.videoDurationTv = (TextView) convertView.findViewById(R.id.videoDurationTv);
			}else if(type == 11){
				//首条图文
				holder.headerTitleTv = (TextView) convertView.findViewById(R.id.headTitleTv);
				holder.headerPicIv = (ImageView)convertView.findViewById(R.id.headPicIv);
				holder.headNewLayout = (RelativeLayout)convertView.findViewById(R.id.headNewLayout);
				holder.morePicMsgLayout = (LinearLayout)convertView.findViewById(R.id.morePicMsgLayout);
				setImageViewSize(holder.headerPicIv);
			}
			
			// Types 10 to 13 have no head picture; every other layout looks up chatHeadPicIv.
			if(isShowHead(type)){
				holder.headPicIv = (ImageView) convertView.findViewById(R.id.chatHeadPicIv);
				//type为奇数时，头像设置为空白，并获取发送状态图标
				if(type%2 !=0 ){
					// For odd types the head picture is collapsed to zero size, so it takes no
					// space, and the send-state icon is looked up instead.
					holder.headPicIv.getLayoutParams().width = 0;
					holder.headPicIv.getLayoutParams().height = 0;
					holder.sendFlagIv = (ImageView)convertView.findViewById(R.id.chatSendFlagIv);
				}
			}
			holder.totallayout = (RelativeLayout)convertView.findViewById(R.id.totallayout);
			holder.contentLayout = (ViewGroup) convertView.findViewById(R.id.chatContentLayout);
			holder.timeTv = (TextView)convertView.findViewById(R.id.chatTimeTv);
			
			// Storing the holder as the tag lets a recycled view skip all findViewById calls.
			convertView.setTag(holder);
		}else{
			// The recycled view is of the same type as this item, so its tagged holder already has
			// the fields this type needs.
			holder = (ChatHolder)convertView.getTag();
		}
		
		// Reads the type again because the reuse branch leaves it at 0.
		type = item.getType(); 
		// New listeners are built on each bind so they capture this row's position rather than the
		// position the recycled view had before.
		ChatAdapterClickListener listener = new ChatAdapterClickListener(position);
		ChatItemLongClickListener itemLongClick = new ChatItemLongClickListener(position);
		ChatLayoutTouchListener touchListener = new ChatLayoutTouchListener(position);
		// Every touch on the whole row goes to ChatLayoutTouchListener, which hides the activity's
		// open panels.
		if(holder.totallayout != null){
			holder.totallayout.setOnTouchListener(touchListener);
		}
		if(holder.contentLayout != null){
			holder.contentLayout.setOnLongClickListener(itemLongClick);
		}
		// For types 18 and 19 the text view also gets the long-press listener, so a long press on
		// the text itself opens the copy popup.
		if(type == 18 || type == 19){
			holder.textGifTv.setOnLongClickListener(itemLongClick);
		}
		
		// 时间显示
		if(position==0 || !DateUtil.isSameMinute(item.getTime(),dataModel.getItem(position-1).getTime())){
			// Reached for the first row or when this message falls in a different minute than the
			// previous row; messages in the same minute share one header, for example 10:05:10 and
			// 10:05:40.
			holder.timeTv.setVisibility(View.VISIBLE);
			// The date string is compared with today and then yesterday to prefix the localized
			// word; any other date gets the full date string before the time.
			if(DateUtil.DateToString(item.getTime()).compareTo(DateUtil.getNow()) == 0){
				holder.timeTv.setText(context.getResources().getString(R.string.chat_today)+" "+DateUtil.DateToString2(item.getTime()));
			}else if(DateUtil.DateToString(item.getTime()).compareTo(DateUtil.getYesterday()) == 0){
				holder.timeTv.setText(context.getResources().getString(R.string.chat_yestoday)+" "+DateUtil.DateToString2(item.getTime()));
			}else{
				holder.timeTv.setText(DateUtil.getChineseDateStr(item.getTime().getTime())+" "+DateUtil.DateToString2(item.getTime()));
			}	
		}else{
			holder.timeTv.setVisibility(View.GONE);
		}
		
		// The type decides which item subclass the item is cast to; the layout chosen at inflation
		// has matching views.
		if(type==0 || type==1){
			ChatTextItem ctItem = (ChatTextItem)item;
			holder.textGifTv.setSpannableText(ctItem.getContent());
		}else if(type == 18 || type == 19){
			ChatTextQsItem ctqItem = (ChatTextQsItem)item;
			// Tip messages get the localized tip prefix before the content; other messages show
			// the content as is.
			if(ctqItem.isTipMsg()){
				holder.textGifTv.setSpannableText(context.getString(R.string.chat_tip_msg)+ctqItem.getContent());
			}else{
				holder.textGifTv.setSpannableText(ctqItem.getContent());
			}
		}else if(type==2 || type==3){
			ChatImageItem ciItem = (ChatImageItem)item;
			// The item keeps only a weak reference to the progress bar, so it can update download
			// progress without holding on to a view the list may recycle.
			ciItem.pb = new WeakReference<>(holder.downloadPb);
			// 设置tag
			holder.downloadPb.setTag(ciItem);
			// The image item loads its own picture and size label; the tags link the views back to
			// the item that now owns them.
			ciItem.setImage(holder.imageIv,holder.SourceImgSizeTv);
			holder.imageIv.setTag(ciItem);
			// A tap previews the image and a long press opens the image popup; both look the item
			// up by the captured position.
			holder.contentLayout.setOnClickListener(listener);
			holder.contentLayout.setOnLongClickListener(itemLongClick);
		}else if(type==14 || type==15){
			ChatImageQsItem ciItem = (ChatImageQsItem)item;
			ciItem.pb = new WeakReference<>(holder.downloadPb);
			// 设置tag
			holder.downloadPb.setTag(ciItem);
			ciItem.setImage(holder.imageIv,holder.SourceImgSizeTv);
			holder.imageIv.setTag(ciItem);
			holder.contentLayout.setOnClickListener(listener);
		}else if(type==10){
			ChatSinglePicTextItem chatSinglePicTextItem = (ChatSinglePicTextItem)item;
			chatSinglePicTextItem.setContent(context, holder.titleTv, holder.dateTv, holder.picIv,holder.summaryTv);
			holder.contentLayout.setOnClickListener(listener);
		}else if(type==4 || type==5) {
			// Voice messages: while playing, the background becomes the animation and is started;
			// otherwise a static image is set so a recycled row does not keep animating.
			ChatAudioItem caItem = (ChatAudioItem)item;
			if (caItem.isPlaying) {
				holder.imageIv.setBackgroundResource(caItem.getAnimation());
				((AnimationDrawable) holder.imageIv.getBackground()).start();
			} else {
				holder.imageIv.setBackgroundResource(caItem.getBackground());
			}
			
			holder.audioTimeTv.setText(caItem.getFileTimeLength() + "\"");
			ViewGroup.LayoutParams backgroundLp = holder.contentLayout.getLayoutParams();
			// The bubble width grows linearly from 90dp at 0 seconds toward 150dp at 60 seconds.
			// With 90 and 150 as pixel values and a 30 second clip, the width is 90 + 60 * 30 / 60
			// = 120.
			int maxLength =	PX_LENGTH_OF_150 -PX_LENGTH_OF_90;
			backgroundLp.width = (int) (PX_LENGTH_OF_90 + maxLength * caItem.getFileTimeLength() /60);
			holder.contentLayout.setLayoutParams(backgroundLp);
			holder.contentLayout.setOnClickListener(listener);
			holder.contentLayout.setOnLongClickListener(itemLongClick);
			//未读状态
			if(item.getType()==4){
				if(caItem.isRead()){
					holder.unreadFileIv.setVisibility(View.GONE);
				}else{
					holder.unreadFileIv.setVisibility(View.VISIBLE);
				}
			}
			//拉取文件时，pb显示
			caItem.setProgressBar(holder.downloadPb,BqPublicAdapter.this);
			//重试连接
			if(caItem.hasNetAudio()&&!caItem.hasNotFinishAudio()){
				// A clip that exists on the network and has no load in progress is requested again
				// each time the row is bound, which retries a failed fetch.
				caItem.loadingAudio();
			}
		}else if(type==16 || type==17){
			// Same as the voice branch above, but it uses the view's drawable instead of its
			// background. The unread state comes from the file record's isread flag.
			ChatAudioQsItem caItem = (ChatAudioQsItem)item;
			if (caItem.isPlaying) {
				holder.imageIv.setImageResource(caItem.getAnimation());
				((AnimationDrawable) holder.imageIv.getDrawable()).start();
			} else {
				holder.imageIv.setImageResource(caItem.getBackground());
			}
			
			holder.audioTimeTv.setText(caItem.getFileTimeLength() + "\"");
			ViewGroup.LayoutParams backgroundLp = holder.contentLayout.getLayoutParams();
			int maxLength =	PX_LENGTH_OF_150 -PX_LENGTH_OF_90;
			AndroidUtil.printMessage("max length:"+maxLength);
			// Same width rule as the voice branch above: 90dp plus the 60dp range scaled by
			// seconds over 60.
			backgroundLp.width = (int) (PX_LENGTH_OF_90 + maxLength * caItem.getFileTimeLength() /60);
			holder.contentLayout.setLayoutParams(backgroundLp);
			holder.contentLayout.setOnClickListener(listener);
			//未读状态
			if(item.getType()==16){
				// A missing file record counts as read, so the marker shows only when a record
				// exists and isread is false.
				if(caItem.getFileTrans()!=null&&!caItem.getFileTrans().isread){
					holder.unreadFileIv.setVisibility(View.VISIBLE);
				}else{
					holder.unreadFileIv.setVisibility(View.GONE);
				}
			}
			caItem.setProgressBar(holder.downloadPb);
		}else if(type==6 || type==7){
			// File rows are filled only when a file record exists; without one, the views keep
			// whatever the recycled row showed.
			ChatFileItem fItem = (ChatFileItem)item;
			FileTranslation ft = fItem.getFileTrans();
			if(ft!=null){
				//执行界面刷新时，需要状态重置
				if(resetState && resetItems.add(fItem)){
					// After refreshStateAdapter, add returns true the first time a file item is
					// bound, so it is reset at most once until the set is cleared again, even if
					// the row is redrawn many times.
					fItem.resetState();
				}
				// The item fills in its own icon, suffix, state text and progress. The tag on the
				// icon links the view back to the item.
				fItem.setFileImage(holder.imageIv);
				holder.fileNameTv.setText(ft.getFileName());
				fItem.setSuffixText(holder.fileSuffixTv);
				fItem.setStateString(holder.fileStateTv);
				fItem.setProgress(holder.downloadPb);
				holder.imageIv.setTag(fItem);
			}
			// The click listener is set even without a file record; ChatFileItem.click then
			// handles the tap.
			holder.contentLayout.setOnClickListener(listener);
		}else if(type== 12){
			ChatVideoMsgItem vItem = (ChatVideoMsgItem)item;
			vItem.setContent(context, holder.titleTv, holder.dateTv, holder.picIv,holder.summaryTv,holder.videoDurationTv);
			holder.contentLayout.setOnClickListener(listener);
		}else if(type==11){
			// Multi-article message: the item fills the header and then inflates its extra entries
			// into morePicMsgLayout.
			final ChatMorePicTextItem chatMorePicTextItem = (ChatMorePicTextItem)item;
			MorePicMessage headerMorePicMessage = chatMorePicTextItem.getHeadMessage();
			chatMorePicTextItem.setHeaderContent(context, holder.headerTitleTv, holder.headerPicIv);
			chatMorePicTextItem.setContent(context, holder.morePicMsgLayout, inflater);
			// The header click opens the first article only when a header message exists.
			if(headerMorePicMessage != null){
				holder.headerTitleTv.setText(headerMorePicMessage.title);
				//点击首条跳转
				holder.headNewLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e("holder.headNewLayout", "holder.headNewLayout");
						chatMorePicTextItem.goShowHeadArticle(context);
					}
				});
			}
			
		}		
		// Head picture and click are rebound for every type that has one, because recycled rows
		// may belong to another sender.
		if(isShowHead(type)){
			holder.headPicIv.setImageBitmap(item.getHeadPic(context));
			holder.headPicIv.setOnClickListener(listener);
		}
		
		// sendFlagIv exists only in odd type layouts, so even types skip this block.
		if(holder.sendFlagIv!=null){
			if(item.isSendSuccess()){
				holder.sendFlagIv.setVisibility(View.GONE);
			}else{
				holder.sendFlagIv.setVisibility(View.VISIBLE);
				//发送失败时隐藏进度条
				if(holder.downloadPb!=null){
					// On send failure the progress bar is hidden so the row does not look busy,
					// and tapping the flag opens the resend dialog.
					holder.downloadPb.setVisibility(View.GONE);
				}
				holder.sendFlagIv.setOnClickListener(listener);
			}
		}

		return convertView;
	}
	
	/**
	 * Keeps article pictures at a 360:200 ratio of the usable width. With screen width 1080 and
	 * margin 40, the width is 1040 and the height is 1040 * 200 / 360 = 577.
	 */
	private void setImageViewSize(ImageView picIv){
		//获取图片的显示的宽高.
		int picTvWidth = Math.abs(GlobalData.screenWidth - GlobalData.PIC_TEXT_MESSAGE_MARGIN);
		// The product is computed in float and then cut to an int, so fractions of a pixel are
		// dropped.
		int picHeight = (int)(picTvWidth * 200f / 360f);
		ViewGroup.LayoutParams layoutParams = picIv.getLayoutParams();
		// If the view has no layout params yet, the size is left unchanged.
		if(layoutParams != null){
			layoutParams.height = picHeight ;
			picIv.setLayoutParams(layoutParams);
		}
	}
	
	//增加新消息
	public void addChatMessage(Chat chat){
		// Adds the chat only if no row has this id yet, so a duplicate does nothing. The id is
		// cast to int for the lookup.
		if(dataModel.getPosByChatId((int)chat.id)<0){
			dataModel.insertItem(chat);
		}
	}
	
	//追加新消息
	public void appendChatMessage(Chat sc){
		// Same duplicate check as addChatMessage, but uses the model's append instead of insert.
		if(dataModel.getPosByChatId((int) sc.id)<0){
			dataModel.appendItem(sc);
		}
	}
	
	//删除消息
	public void removeChatMessage(Chat chat){
		// Removes from the model only; the database and the list refresh are left to the caller.
		dataModel.removeItemByChatId(chat.id);
	}
	
	/**
	 * A rate of 0 redraws the whole list, while other rates update just the item's own progress
	 * view. Nothing happens when no file item has this id.
	 */
	public void updateProgress(long ftId,int rate, int fileLength, int finishLength ){
		int pos = dataModel.getFileItemPosByfileId(ftId);
		if(pos>=0){
			AbsChatFileItem acfItem = (AbsChatFileItem) dataModel.getItem(pos);
			if(acfItem!=null){
				AndroidUtil.printMessage("进度刷新"+rate);
				// Progress 0 means the transfer state changed, so the full redraw lets getView
				// rebind state text and icons, not just the bar.
				if(rate==0){
					//刷新UI
					refreshAdapter();
				}else{
					acfItem.updateProgress(rate);
				}
				
			}
		}
	}
	/**
	 * Types 10 to 13 are laid out without a head picture and send flag.
	 */
	private boolean isShowHead(int type){
		return !(type==10 || type==11 ||
				type==12 || type == 13);
	}
	
	/**
	 * Replaces the model's message list; the caller must still call a refresh method to redraw.
	 */
	public void setMsgList(List<Chat> msgList){
		dataModel.setMsgList(msgList);
	}
	
	/**
	 * Both refreshAdapter and resortAdapter just redraw from the model's current order.
	 */
	public void refreshAdapter(){
		notifyDataSetChanged();
	};
	
	public void resortAdapter(){
		notifyDataSetChanged();
	};
	
	//刷新并重置文件条目状态
	public void refreshStateAdapter(){
		// The set is cleared before the flag is set so the coming redraw resets each file item
		// again, once.
		resetItems.clear();
		resetState = true;
		notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns the row index for a chat id, or the row count when it is not found. With 25 rows, a
	 * missing id gives 25, one past the last row.
	 */
	public int getPosByChatId(int chatId){
		int pos = dataModel.getPosByChatId(chatId );
		if(pos<0){
			pos = getCount();
		}
		return pos;
	}
	
	/**
	 * Handles taps on the message body and on the send-failure icon of one row. The item is read
	 * again from the model when the tap happens.
	 */
	private class ChatAdapterClickListener implements View.OnClickListener{
		
		private int position;
		public ChatAdapterClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Views are told apart by resource id, because the same listener is set on the content
			// layout, head picture and send flag; head picture taps match no case.
			switch (v.getId()) {
			case R.id.chatContentLayout:
				// Two separate if chains follow: the first handles articles and images, the second
				// handles instant images, audio, files and video.
				IChatItem item = dataModel.getItem(position);
				int type = item.getType();
				if(item.getType() == 10){
					ChatSinglePicTextItem chatSinglePicTextItem = (ChatSinglePicTextItem)dataModel.getItem(position);
					chatSinglePicTextItem.goShowArticle(context);
				}else if(type==2 || type==3){
					// 选中图片
					ChatImageItem mChatImageItem = (ChatImageItem)item;
					context.setListViewTranscriptModel(0);
					toPreview(mChatImageItem.getChatMessage());
				}
				// Instant images go through downloadBm, which previews a cached copy or starts a
				// download.
				if(type==14 || type==15){
					// 即时图片
					ChatImageQsItem mChatImageItem = (ChatImageQsItem)item;
					downloadBm(mChatImageItem);
				}else if(type==4 || type==5){
					//录音消息
					ChatAudioItem ciItem = (ChatAudioItem)item;
					// The transcript mode is set to 0 before acting on the tap.
					context.setListViewTranscriptModel(0);
					// A local clip plays at once. A network clip not already loading is fetched.
					// With neither, a toast tells the user the file is gone.
					if(ciItem.hasLocalAudio()){
						context.playAudio(ciItem);
					}else if(ciItem.hasNetAudio()&&!ciItem.hasNotFinishAudio()){
						ciItem.loadingAudio();
					}else{
						//本地、云端无音频
						AndroidUtil.showShortToastNotUi(R.string.chat_audio_file_not_exist);
					}
					//已读，更新状态
					if(!ciItem.isRead()){
						// The read flag is stored as 1 in the voice record, saved, and the list
						// redrawn so the unread marker disappears.
						ciItem.voiceMessage.isRead = 1;
						VoiceMessageDB voiceMessageDB = new VoiceMessageDB();
						voiceMessageDB.updateItem(ciItem.voiceMessage);
						notifyDataSetChanged();
					}
				}else if(type==16 || type==17){
					// Instant voice: a file on the server with a local path plays if this side
					// sent it or it was downloaded; otherwise it is fetched from the message's
					// sender.
					ChatAudioQsItem ciItem = (ChatAudioQsItem)item;
					context.setListViewTranscriptModel(0);
					FileTranslation ft = ciItem.getFileTrans();
					if(ft!=null){
						if(ft.isOnServer){
							String path = ft.filePath;
							//有文件路径时，已下载或自己发送的可以直接播放
							if(path.length()>0){
								// The path is dereferenced without a null check, so filePath must
								// be non-null whenever isOnServer is true.
								if(ciItem.isSend()||ft.isDonwloaded){
									context.playAudio(ciItem);
									//已读，更新状态
									if(!ft.isread){
										ft.isread = true;
										refreshAdapter();
										FileTranslationDB db = new FileTranslationDB();
										db.updateFileTranslation(ft);
									}
								}else{
									// Starts the download instead of playing; the flag false is
									// passed on to the receive manager.
									AttachRecvManage.getAttachInstance().recv(ft, ((AbsChatItem)item).getChatMessage().singleChat.sender, false);
								}
							}else{
								AttachRecvManage.getAttachInstance().recv(ft, ((AbsChatItem)item).getChatMessage().singleChat.sender, false);
							}
						}else{
							// Even when the file is gone from the server, the message is marked
							// read and saved, so its unread marker does not stay on.
							AndroidUtil.showShortToast(context,R.string.chat_file_not_exist);
							if(!ft.isread){
								ft.isread = true;
								refreshAdapter();
								FileTranslationDB db = new FileTranslationDB();
								db.updateFileTranslation(ft);
							}
						}
					}else{
						logger.error("ft is null:"+ciItem);
					}
				}else if(type==6 || type==7){
					// The file item decides itself whether to download, open or cancel; a redraw
					// follows so the new state text shows.
					ChatFileItem fItem = (ChatFileItem)item;
					context.setListViewTranscriptModel(0);
					fItem.click(context,(fItem).getChatMessage());
					refreshAdapter();
				}else if(item.getType() == 12){
					context.setListViewTranscriptModel(0);
					ChatVideoMsgItem vItem = (ChatVideoMsgItem)item;
					// Playing audio is stopped before the video activity opens.
					context.stopPlayAudio();
					toVideo(vItem.getVideoLink());
				}
				break;
			// The dialog is built once; the listener below is replaced on each tap so confirming
			// resends this row and not an earlier one.
			case R.id.chatSendFlagIv:
				if(resendDialog==null){
					resendDialog = new ZzyDialog(context);
					resendDialog.setContentText(R.string.chat_resend_msg);
				}
				resendDialog.setConfirmBtnListener(new ReSendConfirmListener(position));
				resendDialog.show();
				break;
			default:
				break;
			}	
		}
	}
	
	/**
	 * Confirm action of the resend dialog. It rebuilds the failed message for types 17, 19 and 15,
	 * and re-sends file type 7 in place.
	 */
	private class ReSendConfirmListener implements View.OnClickListener{
		
		private int position;
		
		public ReSendConfirmListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			//重置条目状态，重发
			IChatItem iItem = dataModel.getItem(position);
			// Nothing is done, and the dialog stays open, when the item has no chat message.
			Chat chat = ((AbsChatItem)iItem).getChatMessage();
			if(chat!=null){
				SingleChat sc = chat.singleChat;
				// Voice: playback of the item is stopped first, a new message is built from the
				// stored file, the old row and records are removed, and then the new message is
				// sent.
				if(iItem.getType()==17){
					//录音消息==先删除本条消息，再发送
					//停止播放，
					BaseChatMessage bcm = null;
					try {
						context.stopPlayItem(iItem);
						bcm = context.getModel().getRecordBaseChatMessage(sc.fileTrans.fileid,sc.fileTrans.filePath);
						bcm.setContent(sc.content);
						removeOldMsg(iItem);
						context.sendMessage(bcm);
						// After sending, the record stored on the old message is replaced with the
						// new message's first file record.
						sc.fileTrans = (FileTranslation) bcm.getFileTrans().get(0);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(iItem.getType()==19){
					//文本消息==创建新的消息，重发
					removeOldMsg(iItem);
					// Text: the old row is removed and the content sent again as a new message
					// with the flag false.
					context.sendText(sc.content,false);
				}else if(iItem.getType()==15){
					//图片==重发
					removeOldMsg(iItem);
					// The old item is removed before this line but is still held in memory, so its
					// file id can still be read.
					BaseChatMessage bcm =context.getModel().getPicBaseChatMessage(((ChatImageQsItem)iItem).getFileTrans().fileid, sc.fileTrans.filePath);
					context.sendMessage(bcm);
				}else if(iItem.getType()==7){
					//文件==重发
					ChatFileItem cItem = (ChatFileItem)iItem ;
					// File: a failed message is first marked successful in memory and in the
					// database, so the row stops showing the failure flag, then the file is sent
					// again to the model's receivers and the item's state is reset.
					if(sc.state==false){
						sc.state = true;
						SingleChatDB sdb = new SingleChatDB();
						sdb.updateSuccessChat(sc.id);
						refreshAdapter();
					}
					// The offline file manager sends the existing record again to the receiver ids
					// from the activity's model.
					OffLineFileManage.getOffLineFileManageInstance().send(sc.fileTrans, context.getModel().getFileRecvIds());
					cItem.resetState();
					refreshAdapter();
				}
				// The dialog closes after any branch; for other types only the dismissal happens.
				resendDialog.dismiss();
			}
		}
	}
	
	//下载图片，本地已有时直接预览
	public void downloadBm(ChatImageQsItem cItem){
		// A cached thumbnail or source file means the image can be previewed at once; otherwise
		// the small picture is requested from the sender.
		boolean isCommonPic = false;
		context.setListViewTranscriptModel(0);
		FileTranslation ft = cItem.getFileTrans();
		if(ft!=null){
			// Either file being present is enough to open the preview.
			File file = ft.isThumbFile();
			File file1 = ft.isSourceFile();
			// 判断本地是否有缓存文件
			if(file!=null||file1!=null){
				toPreview(cItem.getChatMessage());
			}else{
				// 判断是否为常用表情
				int type = Integer.parseInt(ft.type);
				// ft.type is parsed as an integer, so a non-numeric value throws
				// NumberFormatException here. The value 6 sets the flag passed to recvSmallPic.
				if (type == 6) {
					isCommonPic = true;
				}
				FileTranslation tempft = ft;
				AttachRecvManage.getAttachInstance().recvSmallPic(tempft, cItem.getChatMessage().singleChat.getSender(),isCommonPic);
			}
		}else{
			logger.error("ft is null..."+cItem);
		}
	}
	
	/**
	 * Opens the gallery with the whole chat passed as the "singlepicchat" extra. If no activity
	 * can handle the intent, a toast and a log warning are shown instead.
	 */
	private void toPreview(Chat chat) {
		try {
			Intent toGallery = new Intent();
			toGallery.setClass(context, ChatGalleryImageActivity.class);
			toGallery.putExtra("singlepicchat", chat);
			context.startActivity(toGallery);
		} catch (ActivityNotFoundException e) {
			AndroidUtil.showShortToast(context, R.string.chat_cannot_view_pic);
			logger.warn("cannot open image ..." );
		}
		
	}
	
	/**
	 * A null link shows the file-not-found toast and opens nothing; otherwise the link goes to
	 * VideoActivity as "video_link".
	 */
	public void toVideo(String videoLink){
		if (videoLink == null) {
			AndroidUtil.showShortToast(context, R.string.chat_file_not_exist);
			return;
		}
		Intent intent = new Intent(context, VideoActivity.class);
		intent.putExtra("video_link", videoLink);
		context.startActivity(intent);
	}
	
	/**
	 * Finds the file item by the record's id, lets it take the new state and redraws; records with
	 * no matching row are ignored.
	 */
	public void updateFileView(FileTranslation ft){
		int pos = dataModel.getFileItemPosByfileId(ft.id);
		if(pos>=0){
			AbsChatFileItem acfItem = (AbsChatFileItem) dataModel.getItem(pos);
			if(acfItem!=null){
				acfItem.updateFileView(ft);
				refreshAdapter();
			}
		}
	}
	
	//长按单条消息
	private class ChatItemLongClickListener implements View.OnLongClickListener{
		/**
		 * Position captured at bind time; the item type is read from the model when the long press
		 * happens.
		 */
		private int position;
		public ChatItemLongClickListener(int position) {
			this.position = position;
		}
		@Override
		public boolean onLongClick(View v) {
			//用Rect获得控件区域
			Rect viewRect = new Rect();
			// The view's on-screen rectangle is the anchor: the popup is centered horizontally
			// minus a type-specific dp offset and placed 45dp above the top. A view from x 100 to
			// 500 gives a center of 300, less the offset.
			v.getGlobalVisibleRect(viewRect);
			// Choice codes passed to the popup and listener are 0 for text copy, 1 for image
			// actions and 3 for file delete.
			switch (dataModel.getItem(position).getType()){
				case 0:
				case 1:
				case 18:
				case 19:
					PopDialogItemClickListener textClickListener = new PopDialogItemClickListener(0, position);
					// Text types use a 50dp horizontal offset.
					repostPopwin = new TransportChatPopupWin(context,true,textClickListener,0);
					//显示窗口
					// 设置layout在PopupWindow中显示的位置
					repostPopwin.showAtLocation(context.mainView,
							Gravity.LEFT | Gravity.TOP,
							(viewRect.right + viewRect.left)/2 - AndroidUtil.dip2px(context, 50),
							viewRect.top - AndroidUtil.dip2px(context, 45));
					break;
				// Type 2 image: the popup needs either a downloaded source whose length matches
				// the recorded size, or a non-empty thumbnail on disk; otherwise no popup appears.
				case 2:
					PopDialogItemClickListener imageLClickListener = new PopDialogItemClickListener(1,position);
					if(((ChatImageItem)dataModel.getItem(position)).getFileTrans().isDonwloaded&&
							((ChatImageItem)dataModel.getItem(position)).getFileTrans().filePath.length() > 0){
						File tempFile = new File(((ChatImageItem)dataModel.getItem(position)).getFileTrans().filePath);
						// A size mismatch means the source file is partial, so the thumbnail check
						// below is tried instead.
						if(((ChatImageItem)dataModel.getItem(position)).getFileTrans().size==tempFile.length()){
							repostPopwin = new TransportChatPopupWin(context,true,imageLClickListener,1);
							//显示窗口
							// 设置layout在PopupWindow中显示的位置
							repostPopwin.showAtLocation(context.mainView,
									Gravity.LEFT | Gravity.TOP,
									(viewRect.right + viewRect.left)/2 - AndroidUtil.dip2px(context, 80),
									viewRect.top - AndroidUtil.dip2px(context, 45));
							// This break leaves the switch, so the thumbnail check is skipped once
							// the source file has opened the popup.
							break;
						}
					}
					// Fallback when the source is missing or incomplete. The thumbnail path must
					// be non-null, because length is called on it.
					if(((ChatImageItem)dataModel.getItem(position)).getFileTrans().thumbFilePath.length() > 0){
						// 有缩略图
						File tempFile = new File(((ChatImageItem)dataModel.getItem(position)).getFileTrans().thumbFilePath);
						if(tempFile.exists() && tempFile.length() > 0){
							repostPopwin = new TransportChatPopupWin(context,true,imageLClickListener,1);
							//显示窗口
							// 设置layout在PopupWindow中显示的位置
							repostPopwin.showAtLocation(context.mainView,
									Gravity.LEFT | Gravity.TOP,
									(viewRect.right + viewRect.left)/2 - AndroidUtil.dip2px(context, 80),
									viewRect.top - AndroidUtil.dip2px(context, 45));
						}
					}
					break;
				// Type 14 applies the same source-then-thumbnail rules as type 2, with a 30dp
				// horizontal offset.
				case 14:
					//即时图片 
					PopDialogItemClickListener imageLClickListener1 = new PopDialogItemClickListener(1,position);
					if(((ChatImageQsItem)dataModel.getItem(position)).getFileTrans().isDonwloaded &&
							((ChatImageQsItem)dataModel.getItem(position)).getFileTrans().filePath.length() > 0){
						File tempFile = new File(((ChatImageQsItem)dataModel.getItem(position)).getFileTrans().filePath);
						if(((ChatImageQsItem)dataModel.getItem(position)).getFileTrans().size == tempFile.length()){
							repostPopwin = new TransportChatPopupWin(context,true,imageLClickListener1,1);
							//显示窗口
							// 设置layout在PopupWindow中显示的位置
							repostPopwin.showAtLocation(context.mainView,
									Gravity.LEFT | Gravity.TOP,
									(viewRect.right + viewRect.left)/2 - AndroidUtil.dip2px(context, 30),
									viewRect.top - AndroidUtil.dip2px(context, 45));
							break;
						}
					}
					if(((ChatImageQsItem)dataModel.getItem(position)).getFileTrans().thumbFilePath.length() > 0){
						// 有缩略图
						File tempFile = new File(((ChatImageQsItem)dataModel.getItem(position)).getFileTrans().thumbFilePath);
						if(tempFile.exists() && tempFile.length() > 0){
							repostPopwin = new TransportChatPopupWin(context,true,imageLClickListener1,1);
							//显示窗口
							// 设置layout在PopupWindow中显示的位置
							repostPopwin.showAtLocation(context.mainView,
									Gravity.LEFT | Gravity.TOP,
									(viewRect.right + viewRect.left)/2 - AndroidUtil.dip2px(context, 30),
									viewRect.top - AndroidUtil.dip2px(context, 45));
						}
					}
					break;
				// Type 6 file rows offer delete only after the file is downloaded, since there is
				// no local copy to remove before that.
				case 6:
					//文件
					PopDialogItemClickListener fileLClickListener = new PopDialogItemClickListener(3,position);
					if(((ChatFileItem) dataModel.getItem(position)).getFileTrans().isDonwloaded){
						//可以删除
						repostPopwin = new TransportChatPopupWin(context,true,fileLClickListener,3);
						//显示窗口
						// 设置layout在PopupWindow中显示的位置
						repostPopwin.showAtLocation(context.mainView,
								Gravity.LEFT | Gravity.TOP,
								(viewRect.right + viewRect.left)/2 - AndroidUtil.dip2px(context, 30),
								viewRect.top - AndroidUtil.dip2px(context, 45));
					}
					break;
				// Types 3, 15 and 7 open their popups with no file checks.
				case 3:
				case 15:
					PopDialogItemClickListener imageRClickListener = new PopDialogItemClickListener(1,position);
					repostPopwin = new TransportChatPopupWin(context,true,imageRClickListener,1);
					//显示窗口
					// 设置layout在PopupWindow中显示的位置
					repostPopwin.showAtLocation(context.mainView,
							Gravity.LEFT | Gravity.TOP,
							(viewRect.right + viewRect.left)/2 - AndroidUtil.dip2px(context, 30),
							viewRect.top - AndroidUtil.dip2px(context, 45));
					break;
				case 7:
					PopDialogItemClickListener fileRClickListener = new PopDialogItemClickListener(3,position);
					repostPopwin = new TransportChatPopupWin(context,true,fileRClickListener,3);
					//显示窗口
					// 设置layout在PopupWindow中显示的位置
					repostPopwin.showAtLocation(context.mainView,
							Gravity.LEFT | Gravity.TOP,
							(viewRect.right + viewRect.left)/2 - AndroidUtil.dip2px(context, 30),
							viewRect.top - AndroidUtil.dip2px(context, 45));
					break;
				default:
					break;
			}

			// A shown popup consumes the long press, so lifting the finger does not also click the view.
			return repostPopwin != null && repostPopwin.isShowing();
		}
	}
	
	//复制消息、删除文件等操作
	public class PopDialogItemClickListener implements View.OnClickListener{
		/**
		 * Choice set by the popup's creator; a button acts only when its id matches this choice,
		 * so a copy button in an image popup does nothing.
		 */
		private int choice;
		private int position;
		
		public PopDialogItemClickListener(int choice,int position){
			this.position = position;
			this.choice=choice;
		}
		
		@Override
		public void onClick(View v) {
			// Whatever button was pressed, the popup is dismissed afterwards.
			switch (v.getId())
			{
			case R.id.chat_item_dialog_copy:
				//复制
				if(choice==0){
					// Uses the older text ClipboardManager; types 18 and 19 are cast to
					// ChatTextQsItem and the rest to ChatTextItem.
					ClipboardManager cmb = (ClipboardManager)context.getSystemService(Service.CLIPBOARD_SERVICE);
					if(dataModel.getItem(position).getType() == 18 ||dataModel.getItem(position).getType() == 19){
						cmb.setText(((ChatTextQsItem)dataModel.getItem(position)).getContent());
					}else{
						cmb.setText(((ChatTextItem)dataModel.getItem(position)).getContent());
					}
				}
				break;
			case R.id.chat_item_dialog_scrawl:
				//涂鸦
				if(choice ==1){
					// Image popups open the scrawl screen for the picture at this position.
					toScrawl(position);
				}
				break;
			case R.id.chat_item_dialog_del:
				//删除文件
				if(choice ==3){
					// File popups delete the local copy and then the message.
					delFile(position);
				}
				break;
			default:
				break;
			}
			// The field holds the latest popup, which is the one this button belongs to.
			if(repostPopwin!=null){
				repostPopwin.dismiss();
			}
		}
	}
	
	/**
	 * Removes the item from the model, then deletes the chat row, its single-chat rows and its
	 * file records by the item id. These deletes run between chatDB's beginTransaction and
	 * endTransaction.
	 */
	private void removeOldMsg(IChatItem iItem){
		//从列表和数据库中删除消息
		dataModel.removeItem(iItem);
		ChatDB chatDB = new ChatDB();
		SingleChatDB singleChatDb= new SingleChatDB();
		FileTranslationDB fdb = new FileTranslationDB();
		// setTransactionSuccessful is reached only if none of the three deletes throws;
		// endTransaction then ends the transaction.
		chatDB.beginTransaction();
		chatDB.removeItem(iItem.getId());
		long scId = iItem.getId();
		singleChatDb.deleteSingleChatByBaseChatId(scId);
		fdb.deleteFileTranslationByBaseChatId(scId);
		chatDB.setTransactionSuccessful();
		chatDB.endTransaction();
	}
	
	//图片去涂鸦
	public void toScrawl(final int position){
		// Picks the full image when it exists with the recorded size, otherwise the thumbnail,
		// then opens the scrawl screen unless the file is a GIF.
		String content;
		File file;
		if(dataModel.getItem(position).getType()==14 || 
				dataModel.getItem(position).getType()==15){
			// Instant image types 14 and 15 read the record from ChatImageQsItem; the other branch
			// reads it from ChatImageItem.
			content = ((ChatImageQsItem)dataModel.getItem(position)).getFileTrans().filePath;
			file = new File(content);
			// A missing file or a length different from the recorded size means the source is
			// unusable, so the thumbnail path takes its place.
			if(!file.exists()|| file.length()!=((ChatImageQsItem)dataModel.getItem(position)).getFileTrans().size){
				content = ((ChatImageQsItem)dataModel.getItem(position)).getFileTrans().thumbFilePath;
				file = new File(content);
				if((!file.exists()|| file.length()==0)){
					AndroidUtil.showShortToast(context, R.string.image_not_exist);
				}
			}
		}else{
			content = ((ChatImageItem)dataModel.getItem(position)).getFileTrans().filePath;
			file = new File(content);
			if(!file.exists()|| file.length()!=((ChatImageItem)dataModel.getItem(position)).getFileTrans().size){
				content = ((ChatImageItem)dataModel.getItem(position)).getFileTrans().thumbFilePath;
				file = new File(content);
				if((!file.exists()|| file.length()==0)){
					AndroidUtil.showShortToast(context, R.string.image_not_exist);
				}
			}
		}
		// Any exception while checking for a GIF or starting the activity shows the scrawl-failed
		// toast.
		try{
			//判断是否为Gif图
			boolean isGif = GifImgHelperUtil.isGif(file.getAbsolutePath());
			if(isGif == false){
				Intent intent = new Intent(context,ScrawlActivity.class);
				intent.putExtra("scrawl_bg_intent",content);
				// Request code 6 identifies the scrawl result when the activity gets it back.
				context.startActivityForResult(intent, 6);
			}else{
				AndroidUtil.showShortToast(context, R.string.please_choose_static_pic);
			}
		}catch (Exception e) {
			e.printStackTrace();
			AndroidUtil.showShortToast(context, R.string.to_scrawl_fail);
		}
		
	}
	//删除缓存文件
	public void delFile(final int position){
		// Only file types 6 and 7 can be deleted; for them the local file must be removed before
		// the message is.
		if(dataModel.getItem(position).getType() ==6 ||
				dataModel.getItem(position).getType()==7){
			String path = ((ChatFileItem) dataModel.getItem(position)).getFileTrans().filePath;
			if(path!=null){
				// The row and its database records are removed only after the file is deleted; the
				// return skips the failure toasts.
				if(FileUtil.deleteFile(path)){
					removeOldMsg(dataModel.getItem(position));
					AndroidUtil.showShortToastNotUi(R.string.chat_file_del_succ);
					notifyDataSetChanged();
					return;
				}
			}
			AndroidUtil.showShortToastNotUi(R.string.chat_file_del_fail);
		}
		AndroidUtil.showShortToastNotUi(R.string.chat_file_del_fail);
	}
	
	//触摸整条消息时，调用hideAll()
	private class ChatLayoutTouchListener implements View.OnTouchListener{
		/**
		 * The position is not stored; the touch action does not depend on the row.
		 */
		public ChatLayoutTouchListener(int position) {
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch, so after hideAll the event is not passed on
			// through this view's own touch handling.
			context.hideAll();
			return true;
		}
	}
}
