/*
 * A chat list item for a voice message sent as a file attachment. It takes its duration and
 * transfer state from the message's FileTranslation and from AttachRecvManage's rate for that file
 * id. Its progress bar is tagged with the item, so progress and completion updates change the bar
 * only while it still belongs to this row.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.dorlarex.bqpublic.R;

import org.apache.log4j.Logger;

public class ChatAudioQsItem extends AbsChatFileItem {


	public boolean isPlaying;
	private ProgressBar pb;
	private Logger logger = Logger.getLogger("");

	public ChatAudioQsItem(Chat chatMessage) {
		super(chatMessage);
		if (isSend()) {
			// Type 17 is sent and 16 is received. These codes pick the layout, animation and
			// background.
			type = 17;
		} else {
			type = 16;
		}
	}
	
	public long getFileTimeLength(){
		SingleChat sc = chatMessage.singleChat;
		// The length comes from the file transfer record and is 0 when there is no single-chat
		// part or no file data.
		return sc != null && sc.fileTrans != null ? sc.fileTrans.filelen : 0;
	}
	

	public int getAnimation() {
		return type == 16 ? R.anim.chat_audio_left_animation_list
				: R.anim.chat_audio_right_animation_list;
	}

	public int getBackground() {
		if (type == 16) {
			return R.drawable.chat_audio_left_4;
		}else {
			return R.drawable.chat_audio_right_4;
		}
	}

	@Override
	public int getLayoutId() {
		return type == 16 ? R.layout.chat_item_audio_left
				: R.layout.chat_item_audio_right;
	}
	
	public void setProgressBar(ProgressBar pb) {
		this.pb = pb;
		if (pb != null) {
			pb.setTag(this);
			// The bar is hidden when the transfer rate is 0, unless the message was queued before
			// login. getFileTrans() must be non-null here.
			if (AttachRecvManage.getAttachInstance().getRate(getFileTrans().id) == 0 && !getChatMessage().sendBeforeLogin) {
				pb.setVisibility(View.GONE);
			}else {
				pb.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void updateProgress(int progress) {
		if (pb != null && pb.getTag() == this) {
			pb.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean isSendSuccess(){
		// Counts as delivered when a transfer rate is recorded or the file is downloaded. A
		// message queued before login is always treated as delivered. Both this and the base
		// delivery state must hold.
		boolean offLineSuccess = AttachRecvManage.getAttachInstance().getRate(getFileTrans().id) != 0 || getFileTrans().isDonwloaded;
		if (getChatMessage().sendBeforeLogin) {
			offLineSuccess = true;
		}
		return super.isSendSuccess() && offLineSuccess;
	}


	@Override
	public void updateFileView(FileTranslation ft) {
		// Assumes singleChat is present. The new transfer record replaces the old one before the
		// bar is hidden.
		chatMessage.singleChat.fileTrans = ft;
		if (pb != null  && pb.getTag() == this) {
			pb.setVisibility(View.GONE);
		}
	}


	@Override
	public void setPlayState(boolean playState) {
		isPlaying = playState;
	}
}
