/*
 * Represents an image message in the chat list and binds it to an image view and a size label. The
 * constructor picks view type 3 for sent messages and 2 for received ones, and getLayoutId maps
 * that type to the right or left layout. setImage loads the picture asynchronously from the
 * message link. updateProgress and isSendSuccess combine the shared attach progress with the file
 * transfer state.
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
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.dorlarex.bqpublic.R;

import java.lang.ref.WeakReference;

public class ChatImageItem extends AbsChatFileItem {
	public ChatImageItem(Chat chatMessage) {
		super(chatMessage);

		 // Sent and received images share this class; the choice between 2 and 3 later selects the
		 // layout and decides whether the source size is shown.
		 if(isSend()) {
			 type = 3;
		 }else {
			 type = 2;
		 }
		 imageMessage = chatMessage.imageMessage;
	}
	private int imageState;
	public WeakReference<ProgressBar> pb;
	
	public ImageMessage imageMessage;
	public void setImage(final ImageView iv , final TextView tv){
		if(imageMessage == null) {
			iv.setImageBitmap(BitmapUtil.loadFailPic());
			return;
		}
		if(type == 2) {
			// Only received images show the source size, and only when it is non-zero; otherwise
			// the label keeps its previous visibility.
			if (imageMessage.size!=0) {
				tv.setText(GlobalData.applicationContext.getText(R.string.source_image_size)
					+ FileUtil.getShowFileSizeString(imageMessage.size)); 
				tv.setVisibility(View.VISIBLE);
			}
		}
		iv.setTag(R.id.chatImageIv, imageMessage.link);
		GlobalData.asyncImageLoader.loadDrawable(imageMessage.link, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				// The callback can arrive after the view was reused for another row, so it only
				// sets the bitmap when the loaded URL still matches the link tagged on the view.
				if(imageDrawable != null && imageUrl != null && imageUrl.equals(iv.getTag(R.id.chatImageIv))) {
					iv.setImageBitmap(imageDrawable);
				}
			}
		} ,  3 ,  1 );
	}
	
	public void recycleImage() {
	}
	
	@Override
	public int getType() {
		return type;
	}
	@Override
	public int getLayoutId() {
		return type == 2 ? R.layout.chat_item_image_left :R.layout.chat_item_image_right;
	}
	@Override
	public String toString() {
		return "ChatImageItem [imageState=" + imageState + ", pb=" + pb + "]";
	}
	
	@Override
	public void updateProgress(int rate) {
		// The bar is held weakly, so it may already be gone. Its tag names the item currently
		// bound to it, and progress for any other item is dropped.
		if(pb != null && pb.get() != null) {
			if(pb.get().getTag() != this) {//如果不符合,直接返回
				return;
			}
			
			pb.get().setVisibility(View.VISIBLE);
			pb.get().setProgress(rate);
		}
	}
	@Override
	public void updateFileView(FileTranslation ft) {}
	
	@Override
	public boolean isSendSuccess() {
		AndroidUtil.printMessage("chatMessage:"+chatMessage);
		// attachFlag is false only for a received image whose progress rate is 0 and whose file
		// has not been downloaded; in every other case the result rests on the parent check alone.
		boolean attachFlag = !(AttachRecvManage.getAttachInstance().getRate( getFileTrans().id ) == 0 
				&& !(getFileTrans().isDonwloaded) 
				&& !(isSend()));
		return super.isSendSuccess() && attachFlag; 
	}
	@Override
	public void setPlayState(boolean isPlay) {}
}
