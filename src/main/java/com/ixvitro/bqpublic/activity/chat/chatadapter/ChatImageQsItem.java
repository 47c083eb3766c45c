/*
 * Represents an image sent through a single chat and drawn from local files rather than a URL.
 * setImage reads the transfer record of the single chat and picks a thumbnail, the full image or a
 * placeholder drawable. It then adjusts the weakly held progress bar from the shared attach
 * progress rate. The type is 15 for sent and 14 for received, and it drives both the layout and
 * the size label.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class ChatImageQsItem extends AbsChatFileItem {
	public ChatImageQsItem(Chat chatMessage) {
		super(chatMessage);
		 if(isSend()) {
			type = 15;
		 }else {
			type = 14;
		 }
	}
	private int imageState;
	public WeakReference<ProgressBar> pb;
	
	public void setImage(final ImageView iv  , final TextView tv){
		SingleChat chat = chatMessage.singleChat;
		if( chat!= null && chat.fileTrans != null) {
			String imagePath = chat.getFilePath();
			String thumbPath = chat.fileTrans.thumbFilePath;
			if(type == 14) {
				if (chat.fileTrans.size!=0) {
					tv.setText(GlobalData.applicationContext.getText(R.string.source_image_size)
						+ DataUtil.getShowFileSizeString(chat.fileTrans.size)); 
					tv.setVisibility(View.VISIBLE);
				}
			}
			// With a thumbnail path the order is thumbnail, then full image, then the
			// not-downloaded placeholder. If the thumbnail fails and the file is not on the
			// server, the failure drawable replaces whatever was set.
			if(thumbPath != null && thumbPath.length() > 0) {
				Bitmap bm = BitmapUtil.getPicBitmap(thumbPath);
				if( bm != null) {
					iv.setImageBitmap(bm );
				}else {
					bm = BitmapUtil.getPicBitmap(imagePath);
					if(bm != null) {
						iv.setImageBitmap(bm);
					}else {
						iv.setImageResource( R.drawable.chat_image_not_download );	
					}
					if(!chat.fileTrans.isOnServer) {
						iv.setImageResource( R.drawable.chat_image_failure );	
					}
				}
				// A thumbnail path means no transfer progress is shown here, so the bar is hidden.
				if(isProgress()) {//如果有进度条
					pb.get().setVisibility( View.GONE);
				}
			}else {
				if(!chat.fileTrans.isOnServer) {
					iv.setImageResource( R.drawable.chat_image_failure );
				}else {
					File sourceFile = new File(imagePath);
					// The full image is decoded only when the file on disk has exactly the
					// recorded size, so a partly downloaded file shows the placeholder instead.
					if(sourceFile.exists() && sourceFile.length() == chat.fileTrans.size) {
						iv.setImageBitmap( BitmapUtil.getPicBitmap(imagePath));	
					}else {
						iv.setImageResource( R.drawable.chat_image_not_download );	
					}
				}
				
				if(!(getFileTrans() == null)) {//如果是多媒体消息
					if(isProgress() && pb.get().getTag() == this) {//如果有进度条
						int rate = AttachRecvManage.getAttachInstance().getRate(getFileTrans().id);
						// A rate of 0 means no transfer and hides the bar. Small non-zero rates
						// are raised to 3 so progress stays visible; for example, a rate of 1 is
						// shown as 3.
						if(rate != 0) {
							if( rate <= 3) {
								rate = 3;
							}
							pb.get().setVisibility( View.VISIBLE);
							pb.get().setProgress(rate);
						}else {//不在上传
							pb.get().setVisibility( View.GONE);
						}
					}
				}
			}
		}else {
			iv.setImageResource( R.drawable.chat_image_failure );	
		}
	}
	
	/**
	 * True only while the weak reference still holds a bar.
	 */
	private boolean isProgress() {
		return pb != null && pb.get() != null;
	}
	
	public void recycleImage() {
	}
	
	@Override
	public int getType() {
		return type;
	}
	@Override
	public int getLayoutId() {
		return type == 14 ? R.layout.chat_item_image_left :R.layout.chat_item_image_right;
	}
	@Override
	public String toString() {
		return "ChatImageQsItem [imageState=" + imageState + ", pb=" + pb
				+ ", chatMessage=" + chatMessage + ", type=" + type + "]";
	}
	
	
	@Override
	public boolean isSendSuccess() {
		AndroidUtil.printMessage("chatMessage:"+chatMessage);
		boolean attachFlag = !(AttachRecvManage.getAttachInstance().getRate( getFileTrans().id ) == 0 
				&& !(getFileTrans().isDonwloaded) 
				&& !(isSend()));
		return super.isSendSuccess() && attachFlag; 
	}
	@Override
	public void updateProgress(int rate) {
		// Uses the same tag check as setImage, so a reused bar only shows progress for the item it
		// is currently bound to.
		if(isProgress() && pb.get().getTag() == this) {//如果有进度条
			pb.get().setVisibility( View.VISIBLE);
			pb.get().setProgress(rate);
		}
	}
	@Override
	public void updateFileView(FileTranslation ft) {
		
	}
	@Override
	public void setPlayState(boolean isPlay) {
		
	}
}
