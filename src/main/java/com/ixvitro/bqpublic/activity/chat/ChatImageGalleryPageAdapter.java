/*
 * Adapts ChatGalleryImageModel to a BaseAdapter, with one page per cached picture chat. getView
 * reuses a ViewHolder stored as the view tag. GIFs are shown in a GifImageView, and other pictures
 * go to a GestureImageView through the model, which is also the fallback when a GIF path fails to
 * load. The circular progress bar then follows the receive rate that AttachRecvManage reports for
 * the chat's file transfer. Count and items are read from the model, so its page count must be
 * reset before refreshView for a removal to show.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.util.androidgiflib.GifImageView;
import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.custom.CircleProgressView;
import com.ixvitro.bqpublic.custom.gestureimageview.GestureImageView;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.dorlarex.bqpublic.R;

public class ChatImageGalleryPageAdapter extends BaseAdapter {
	private ChatGalleryImageModel mChatImgModel;
	private LayoutInflater inflater;
	/**
	 * Overwritten on every getView call and only meaningful within that call.
	 */
	private ViewHolder holder;

	public ChatImageGalleryPageAdapter(Context context, ChatGalleryImageModel mChatImgModel) {

		this.mChatImgModel = mChatImgModel;
		this.inflater = LayoutInflater.from(context);

	}

	public void refreshView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mChatImgModel.getPageCount();
	}

	@Override
	public Object getItem(int position) {
		return mChatImgModel.getChat(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when a page is removed.
		return position;
	}

	/**
	 * 删除Item后刷新列表
	 * 
	 * @param pos
	 */
	public void delItem(int pos) {
		// Only redraws from the model; the model's page count must already reflect the removal.
		refreshView();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Chat item = (Chat) getItem(position);
		ImageMessage imageMsg = item.imageMessage;
		SingleChat sc = item.singleChat;

		String picPath;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.image_gallery_item, null);
			holder.mGestureView = (GestureImageView) convertView.findViewById(R.id.image_gallery_item_image);
			holder.gifImageView = (GifImageView) convertView.findViewById(R.id.image_gallery_item_gif_image);
			holder.mProgressBar = (CircleProgressView) convertView.findViewById(R.id.image_gallery_item_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The non-GIF branch leaves the progress bar to the transfer check below.
		if (!mChatImgModel.isGifPic(item)) {
			holder.gifImageView.setVisibility(View.GONE);
			holder.mGestureView.setVisibility(View.VISIBLE);
			showBitmap(item, holder.mGestureView);
		} else {
			holder.gifImageView.setVisibility(View.VISIBLE);
			holder.mGestureView.setVisibility(View.GONE);
			holder.mProgressBar.setVisibility(View.GONE);
			// The path comes from the image message first, then from the single chat's file, and
			// stays empty when neither exists.
			picPath = "";
			if (imageMsg != null) {
				picPath = imageMsg.getSrcPath();
			} else if (sc != null) {
				picPath = sc.getFilePath();
			}
			// A false return means the GIF could not be loaded, so the page falls back to a still
			// image.
			if (!holder.gifImageView.setImagePath(picPath)) {
				holder.gifImageView.setVisibility(View.GONE);
				holder.mGestureView.setVisibility(View.VISIBLE);
				showBitmap(item, holder.mGestureView);
			}
		}
		if (sc != null) {
			FileTranslation ft = sc.fileTrans;
			if (ft != null) {
				// A rate of 100 or more hides the bar, 1 to 99 shows it with that value (40 shows
				// 40), and 0 or a negative rate hides it. Chats without a single chat or file
				// transfer keep whatever visibility the reused view had.
				int rate = AttachRecvManage.getAttachInstance().getRate(ft.id);
				if (rate != 0) {
					if (rate >= 100) {
						holder.mProgressBar.setVisibility(View.GONE);
					} else if (rate > 0) {
						holder.mProgressBar.setVisibility(View.VISIBLE);
						holder.mProgressBar.setProgress(rate);
					} else
						holder.mProgressBar.setVisibility(View.GONE);
				} else
					holder.mProgressBar.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	private void showBitmap(Chat cItem, GestureImageView mGestureView) {
		mChatImgModel.showBitmap(cItem, mGestureView);
	}

	private class ViewHolder {
		public GestureImageView mGestureView;
		public GifImageView gifImageView;
		public CircleProgressView mProgressBar;
	}

}
