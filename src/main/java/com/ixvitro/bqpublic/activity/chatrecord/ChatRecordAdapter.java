/*
 * Binds chat-record entries held in a ChatAdapterModel to list rows. Each row inflates its item's
 * own layout, caches view lookups in a ChatHolder kept as the view tag, then fills the time label,
 * the type-specific content, the avatar and the send-failure flag. Clicks go through a
 * per-position listener that plays audio, opens or downloads images, or hands file rows to the
 * item's own click handler. Callers load data with setMsgList or addChatMessage. Transfer progress
 * and finished files come in through updateProgress and updateFileView, which find the row by file
 * id. refreshStateAdapter arms a one-time state reset for each file row on its next bind.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.activity.ChatRecordListActivity;
import com.ixvitro.bqpublic.activity.chat.ChatAdapterModel;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatImageQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatTextQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.IChatItem;
import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.custom.gifview.GifTextView;
import com.ixvitro.bqpublic.database.FileTranslationDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.ChatHolder;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DateUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ChatRecordAdapter extends BaseAdapter {

	private static final Logger logger = Logger.getLogger(ChatRecordAdapter.class);
	public static final int MAX_MSG_COUNT = 20;
	private ChatRecordListActivity mContext;
	private LayoutInflater mInflater;
	private ChatHolder mChatHolder;
	private ChatAdapterModel dataModel;
	/**
	 * Once refreshStateAdapter sets this, it stays true, so from then on every file-row bind
	 * checks resetItems before resetting.
	 */
	private boolean resetState = false;
	//本次刷新中已重置过的文件条目
	private Set<IChatItem> resetItems = new HashSet<>();
	/**
	 * Chat id of the row to highlight; getView records the row view bound to this id.
	 */
	private int flickerId;

	/**
	 * Holds the view most recently bound to the flickerId item; rows are recycled, so it is only
	 * current until that view is rebound.
	 */
	private View flickerView = null;

	/**
	 * Pixel sizes of 180dp and 90dp used to scale audio bubbles: the minimum width is 90dp, and a
	 * 60-second clip reaches 180dp.
	 */
	public int PX_LENGTH_OF_180;
	public int PX_LENGTH_OF_90;
	
	public ChatRecordAdapter(ChatRecordListActivity context, int _flickerId) {
		mContext = context;
		flickerId = _flickerId;
		mInflater = LayoutInflater.from(context);
		dataModel = new ChatAdapterModel();
		PX_LENGTH_OF_180 = AndroidUtil.dip2px(mContext, 180);
		PX_LENGTH_OF_90 = AndroidUtil.dip2px(mContext, 90);
	}

	/**
	 * ListView recycles rows only between rows of the same type, so every item type must lie in
	 * 0..getViewTypeCount()-1.
	 */
	@Override
	public int getItemViewType(int position) {
		return dataModel.getItem(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 20;
	}

	@Override
	public int getCount() {
		return dataModel.getSize();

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
	 * 返回列表中指定位置的View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IChatItem item = dataModel.getItem(position);
		final int type = item.getType();
		// A new row gets a fresh ChatHolder, so any view field not looked up for this type stays
		// null; recycled rows reuse the holder stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(item.getLayoutId(), null);		
			mChatHolder = new ChatHolder();
			// Looks up only the child views that this type's layout and the switch below use;
			// types are handled in pairs, received (even) and sent (odd).
			if (type == 6
					|| type == 7) {
				mChatHolder.downloadPb = (ProgressBar) convertView
						.findViewById(R.id.chatImagePb);
				mChatHolder.imageIv = (ImageView) convertView
						.findViewById(R.id.chatImageIv);
				mChatHolder.fileNameTv = (TextView) convertView
						.findViewById(R.id.chatFileNameTv);
				mChatHolder.fileSuffixTv = (TextView) convertView
						.findViewById(R.id.chatFileSuffixTv);
				mChatHolder.fileStateTv = (TextView) convertView
						.findViewById(R.id.chatFileStateTv);
			} else if (type == 18
					|| type == 19) {
				mChatHolder.textGifTv = (GifTextView) convertView
						.findViewById(R.id.chatTextTv);
			} else if (type == 16
					|| type == 17) {
				mChatHolder.audioTimeTv = (TextView) convertView
						.findViewById(R.id.chatAudioTimeTv);
				mChatHolder.imageIv = (ImageView) convertView
						.findViewById(R.id.chatImageIv);
				mChatHolder.downloadPb = (ProgressBar) convertView
						.findViewById(R.id.chatImagePb);
				if (type == 4) {
					mChatHolder.unreadFileIv = (ImageView) convertView
							.findViewById(R.id.chatUnreadFileIv);
				}
				
			}
			else if (type == 14
					|| type == 15) {
				mChatHolder.imageIv = (ImageView) convertView
						.findViewById(R.id.chatImageIv);			
				mChatHolder.downloadPb = (ProgressBar) convertView
						.findViewById(R.id.chatImagePb);
				mChatHolder.SourceImgSizeTv = (TextView) convertView.findViewById(R.id.SourceImageSizeTv);
			}

			mChatHolder.headPicIv = (ImageView) convertView
					.findViewById(R.id.chatHeadPicIv);
			// Shrinking the layout params to 0×0 hides the avatar without removing it. sendFlagIv
			// is looked up only here, which is why the flag code near the end checks it for null.
			if (type % 2 != 0) {
				// 发送的消息不显示头像
				mChatHolder.headPicIv.getLayoutParams().width = 0;
				mChatHolder.headPicIv.getLayoutParams().height = 0;

				// 加载{消息发送标识}组件
				mChatHolder.sendFlagIv = (ImageView) convertView
						.findViewById(R.id.chatSendFlagIv);
			}
			mChatHolder.totallayout=(RelativeLayout)convertView.findViewById(R.id.totallayout);
			mChatHolder.contentLayout = (ViewGroup) convertView
					.findViewById(R.id.chatContentLayout);
			mChatHolder.timeTv = (TextView) convertView
					.findViewById(R.id.chatTimeTv);
			
			convertView.setTag(mChatHolder);
		} else {
			mChatHolder = (ChatHolder) convertView.getTag();
		}
		// Runs on every bind, so whichever view last showed the flickerId item becomes the flicker
		// view.
		if (item.getId() == flickerId) {
			setFlickerView(convertView);
		} 
		// 填充聊天内容的公用组件
		
		final int _type=item.getType();
		// New listeners are built on each bind so that they capture this row's current position; a
		// recycled view must not keep a stale position.
		final ChatAdapterClickListener lis=new ChatAdapterClickListener(position);
		final ChatLayoutTouchListener touchListener=new ChatLayoutTouchListener(position);
		// The touch listener consumes every touch on totallayout.
		if (mChatHolder.totallayout!=null){
			mChatHolder.totallayout.setOnTouchListener(touchListener);
		}

		mChatHolder.timeTv.setVisibility(View.VISIBLE);
		
		// The date part of the message time is compared as a string with today's and yesterday's
		// dates. Matching messages get a today or yesterday label before the clock time; all
		// others get a full date from getChineseDateStr2.
		if (DateUtil.DateToString(item.getTime()).compareTo(DateUtil.getNow())==0)
			mChatHolder.timeTv.setText(mContext.getResources().getString(R.string.chat_today) + " "
						+ DateUtil.DateToString2(item.getTime()));
		else if (DateUtil.DateToString(item.getTime()).compareTo(DateUtil.getYesterday())==0)
			mChatHolder.timeTv.setText(mContext.getResources().getString(R.string.chat_yestoday) + " "
						+ DateUtil.DateToString2(item.getTime()));
		else	
			mChatHolder.timeTv.setText(DateUtil.getChineseDateStr2(DateUtil.DateToString(item.getTime())) + " "
					+ DateUtil.DateToString2(item.getTime()));
			
		switch (_type) {
		case 16:
		case 17:
			ChatAudioQsItem caItem=(ChatAudioQsItem)item;
			// While playing, the background is set to the item's animation resource and started;
			// it must be an AnimationDrawable or the cast fails.
			if (caItem.isPlaying){
				mChatHolder.imageIv.setBackgroundResource(caItem.getAnimation());
				 AnimationDrawable ad=(AnimationDrawable)mChatHolder.imageIv.getBackground();
				 ad.start();
			}
			else{
				mChatHolder.imageIv.setBackgroundResource(caItem.getBackground());
			}
			mChatHolder.audioTimeTv.setText(caItem.getFileTimeLength()
					+ "\"");
			ViewGroup.LayoutParams backgroundLp = mChatHolder.contentLayout
					.getLayoutParams();
			int maxLength=PX_LENGTH_OF_180-PX_LENGTH_OF_90;
			AndroidUtil.printMessage("max length:"+maxLength);
			// Width grows linearly with clip length. A 30-second clip gets 90dp + 90dp × 30 / 60 =
			// 135dp. Nothing caps the width, so clips longer than 60 seconds exceed 180dp.
			backgroundLp.width = (int) ((maxLength * caItem
					.getFileTimeLength() / 60) + PX_LENGTH_OF_90);
			mChatHolder.contentLayout.setLayoutParams(backgroundLp);
			mChatHolder.contentLayout.setOnClickListener(lis);
			if (item.getType() == 4) {
				if (caItem.getFileTrans() != null
						&& !caItem.getFileTrans().isread) {
					mChatHolder.unreadFileIv.setVisibility(View.VISIBLE);
				} else {
					mChatHolder.unreadFileIv.setVisibility(View.GONE);
				}
			}
			// Hands this row's progress bar to the item so that later progress callbacks can drive
			// it directly.
			caItem.setProgressBar(mChatHolder.downloadPb);
			break;
		case 6:
		case 7:
			ChatFileItem fItem = (ChatFileItem) item;

			FileTranslation ft = fItem.getFileTrans();
			// Rows without a FileTranslation keep whatever text and image the recycled view last
			// showed; only the click listener is set.
			if (ft != null) {
				// After refreshStateAdapter, each file row's state is reset once, on its first bind.
				if (resetState && resetItems.add(fItem)) {
					fItem.resetState();
				}
				fItem.setFileImage(mChatHolder.imageIv);			
				mChatHolder.fileNameTv.setText(ft.name);
				fItem.setSuffixText(mChatHolder.fileSuffixTv);
				fItem.setStateString(mChatHolder.fileStateTv);

				fItem.setProgress(mChatHolder.downloadPb);
				// The item is stored on the image view so that code holding only the view can get
				// back to the item.
				mChatHolder.imageIv.setTag(fItem);
			}
			mChatHolder.contentLayout.setOnClickListener(lis);
			break;
		case 14:
		case 15:
			ChatImageQsItem ciItem = (ChatImageQsItem) item;
			// A weak reference lets the item reach its progress bar without keeping a recycled
			// row's view alive.
			ciItem.pb=new WeakReference<ProgressBar>(mChatHolder.downloadPb);
			// The tag links the bar back to the item it currently serves.
			mChatHolder.downloadPb.setTag(ciItem);
			ciItem.setImage(mChatHolder.imageIv, mChatHolder.SourceImgSizeTv);
			mChatHolder.imageIv.setTag(ciItem);
			mChatHolder.contentLayout.setOnClickListener(lis);
			break;
		case 18:
		case 19:
			ChatTextQsItem ctItem = (ChatTextQsItem) item;
			// Tip messages are shown with the chat_tip_msg string placed before the content.
			if (ctItem.isTipMsg()) {
				mChatHolder.textGifTv.setSpannableText(mContext.getString(R.string.chat_tip_msg)+ctItem.getContent());
			} else {
				mChatHolder.textGifTv.setSpannableText(ctItem.getContent());
			}		
			break;
		default:
			break;
		}

		mChatHolder.headPicIv.setImageBitmap(item.getHeadPic(mContext));
		mChatHolder.headPicIv.setOnClickListener(lis);
		// Received rows have no sendFlagIv. For sent rows the flag is shown only while
		// isSendSuccess is false.
		if (mChatHolder.sendFlagIv != null) {
			if (item.isSendSuccess()) {
				mChatHolder.sendFlagIv.setVisibility(View.GONE);
			} else {
				mChatHolder.sendFlagIv.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	public void setFlickerView(View flickerView) {
		this.flickerView = flickerView;
	}

	public View getFlickerView() {
		return flickerView;
	}

	/**
	 * If neither a thumbnail nor a source file is stored locally, asks AttachRecvManage to fetch
	 * the picture from the sender; otherwise opens the gallery. A FileTranslation type of "6"
	 * requests the thumbnail variant, and a non-numeric type makes parseInt throw.
	 */
	public void downloadBm(ChatImageQsItem cItem) {
		FileTranslation ft = cItem.getFileTrans();
		if (ft != null) {
			File file = ft.isThumbFile();
			File file1 = ft.isSourceFile();
			if (file == null && file1 == null) {
				boolean isThumb = Integer.parseInt(ft.type) == 6;
				AttachRecvManage.getAttachInstance().recvSmallPic(ft,
						cItem.getChatMessage().singleChat.getSender(), isThumb);
			} else {

				toPreview(cItem.getChatMessage());
			}
		} else {
			logger.error("ft is null..." + cItem);
		}
	}
	/**
	 * Starts the gallery with the whole Chat under the "singlepicchat" extra; if no activity can
	 * handle the intent, a toast is shown and a warning is logged.
	 */
	private void toPreview(Chat chat) {
		try {
			Intent toGallery = new Intent(mContext,ChatGalleryImageActivity.class);
			toGallery.putExtra("singlepicchat", chat);
			mContext.startActivity(toGallery);
		} catch (ActivityNotFoundException e) {
			AndroidUtil.showShortToast(mContext, R.string.chat_cannot_view_pic);
			logger.warn("cannot open image ...");
		}
	}

	public void setMsgList(List<Chat> msgList) {
		dataModel.setMsgList(msgList);
	}


	/**
	 * 添加一条聊天记录，已存在则忽略
	 * 
	 * @param sc
	 */
	public void addChatMessage(Chat sc) {

		// The chat id is narrowed to int before the lookup, so ids above Integer.MAX_VALUE are
		// compared after truncation.
		if (dataModel.getPosByChatId((int) sc.id) < 0) {
			dataModel.insertItem(sc);
		}
	}



	/**
	 * An unknown chat id maps to getCount(), one past the last row; with 12 rows the result is 12.
	 */
	public int getPosByChatId(int chatId) {
		int pos = dataModel.getPosByChatId(chatId);
		if (pos < 0) {
			pos = getCount();
		}
		return pos;
	}

	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	/**
	 * Clearing the set before the redraw lets every file row reset its state exactly once during
	 * the coming bind pass.
	 */
	public void refreshStateAdapter() {
		resetItems.clear();
		resetState = true;
		notifyDataSetChanged();
	}

	/**
	 * Dispatches by the clicked view's id: the avatar goes to viewPersonContact and the content
	 * area goes to managerChatItemClick; other views are ignored.
	 */
	private class ChatAdapterClickListener implements View.OnClickListener {

		private int position;

		public ChatAdapterClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chatHeadPicIv:
				viewPersonContact();
				break;
			case R.id.chatContentLayout:
				managerChatItemClick();
				break;
			default:
				break;
			}
		}

		/**
		 * Looks the item up again by the stored position at click time, so the action uses
		 * whatever the model holds at that position when the user clicks.
		 */
		private void managerChatItemClick() {
			final IChatItem item = dataModel.getItem(position);
			int type = item.getType();
			switch (type) {
			case 16:
			case 17:
				final ChatAudioQsItem ciItem = (ChatAudioQsItem) item;
				final FileTranslation ft = ciItem.getFileTrans();
				if (ft != null) {
					String path = ft.filePath;
					// Audio plays only when a local file path is recorded; an empty path means
					// nothing is played or marked.
					if (path.length() > 0) {
						mContext.playAudio(ciItem);
						ft.isread = true;
						
						// Redrawing after isread becomes true hides the unread marker; the same
						// FileTranslation is then written to the database so that the read state
						// persists.
						notifyDataSetChanged();
						FileTranslationDB db=new FileTranslationDB();
						db.updateFileTranslation(ft);
					}
				} else {
					logger.error("ft is null..." + ciItem);
				}

				break;
			case 14:
			case 15:
				logger.info("show image" + item);
				ChatImageQsItem mChatImageItem = (ChatImageQsItem) item;
				downloadBm(mChatImageItem);
				break;

			case 6:
			case 7:
				ChatFileItem fItem = (ChatFileItem) item;

				// Each file item decides for itself whether to open, download or ignore the click;
				// the redraw afterwards shows any state change.
				fItem.click(mContext, fItem.getChatMessage());

				refreshAdapter();
				break;
			case 18:
			case 19:
				break;

			default:
				break;
			}
		}

		private void viewPersonContact() {
			IChatItem item = dataModel.getItem(position);
			AbsChatItem chatItem = (AbsChatItem) item;
		}
	}
	/**
	 * Built with a position but does not store it; every touch is reported as handled.
	 */
	private class ChatLayoutTouchListener implements View.OnTouchListener {
		public ChatLayoutTouchListener(int position) {
			
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}	
		
	}
	/**
	 * Finds the row by file id. A rate of 0 redraws the whole list; any other rate goes straight
	 * to the item, which updates its own bar without a redraw. Unknown file ids are ignored.
	 */
	public void updateProgress(long ftId, int rate, int start, int end) {
		int pos = dataModel.getFileItemPosByfileId(ftId);
		if (pos >= 0) {
			final AbsChatFileItem acfItem = (AbsChatFileItem) dataModel
					.getItem(pos);
			if (acfItem != null) {
				AndroidUtil.printMessage("进度刷新" + rate);
				if (rate == 0) {
					refreshAdapter();
				} else {

					acfItem.updateProgress(rate);
				}
			}
		}
	}

	/**
	 * Lets the matching file item absorb the new FileTranslation and then redraws; ids not shown
	 * in the list are ignored.
	 */
	public void updateFileView(FileTranslation ft) {
		int pos = dataModel.getFileItemPosByfileId(ft.id);
		if (pos >= 0) {
			final AbsChatFileItem acfItem = (AbsChatFileItem) dataModel
					.getItem(pos);
			if (acfItem != null) {
				acfItem.updateFileView(ft);
				refreshAdapter();
			}
			
			
		}
	}

}
