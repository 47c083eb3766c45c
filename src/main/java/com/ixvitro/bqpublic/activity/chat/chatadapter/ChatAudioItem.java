/*
 * A chat list item for a voice message. It works out whether the audio is fully local, partly
 * downloaded, or available only on the server. It then starts a download through the shared
 * AsyncAudioLoader and stores the result in VoiceMessageDB. A progress bar and the adapter, passed
 * in with setProgressBar, are shown during the download and refreshed when it ends.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.database.VoiceMessageDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.VoiceMessage;
import com.ixvitro.bqpublic.httpUtil.AsyncAudioLoader;
import com.ixvitro.bqpublic.httpUtil.IAudioCallback;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;

public class ChatAudioItem extends AbsChatFileItem {


	public boolean isPlaying;
	public VoiceMessage voiceMessage ;

	private BqPublicAdapter mBqPublicAdapter;
	private ProgressBar pb;

	public ChatAudioItem(Chat chatMessage) {
		super(chatMessage);
		if (isSend()) {
			// Type 5 is a sent voice message and 4 a received one. Layout, animation and
			// background all depend on this code.
			type = 5;
		} else {
			type = 4;
		}
		voiceMessage = chatMessage.voiceMessage;
	}
	
	public long getFileTimeLength(){
		return voiceMessage != null ? voiceMessage.duration : 0;
	}
	
	/**
	 * Requires voiceMessage to be non-null, unlike the other accessors here.
	 */
	public String getAudioLink(){
		return voiceMessage.link;
	}

	
	public boolean hasLocalAudio(){
		if (voiceMessage != null && voiceMessage.path != null && voiceMessage.path.length() > 0) {
			File f = new File(voiceMessage.path);
			// A local file counts as complete only when its length equals the recorded size. A
			// shorter file is treated as unfinished by hasNotFinishAudio.
			if (f.exists() && f.length() == voiceMessage.size) {
				return true;
			}
		}
		return false;
	}
	
	
	public boolean hasNotFinishAudio(){
		if (voiceMessage != null && voiceMessage.path != null && voiceMessage.path.length() > 0) {
			File f = new File(voiceMessage.path);
			if (f.exists() && f.length() < voiceMessage.size) {
				return true;
			}
		}
		return false;
	}
	
	
	public boolean hasNetAudio(){
		// True only when there is a non-empty link and the server still holds the file (isOnServer
		// == 1).
		return voiceMessage != null && voiceMessage.link != null && voiceMessage.link.length() > 0 && voiceMessage.isOnServer == 1;
	}
	
	public boolean isRead(){
		return voiceMessage == null || voiceMessage.isRead == 1;
	}

	public int getAnimation() {
		return type == 4 ? R.anim.chat_audio_left_animation_list
				: R.anim.chat_audio_right_animation_list;
	}

	public int getBackground() {
		if (type == 4) {
			// Received audio shows the failure background unless it can be fetched from the server
			// and no partial local file exists.
			if (hasNetAudio() && !hasNotFinishAudio()) {
				return R.drawable.chat_audio_left_4;
			}else {
				return R.drawable.chat_audio_fail;
			}
		}else {
			return R.drawable.chat_audio_right_4;
		}
	}

	@Override
	public int getLayoutId() {
		return type == 4 ? R.layout.chat_item_audio_left
				: R.layout.chat_item_audio_right;
	}
	
	public void setProgressBar(ProgressBar pb, BqPublicAdapter mBqPublicAdapter) {
		this.pb = pb;
		this.mBqPublicAdapter = mBqPublicAdapter;
	}
	
	/**
	 * setProgressBar must be called first, because the callback uses both the bar and the adapter.
	 * A download starts only when server audio exists and no complete local copy does.
	 */
	public void loadingAudio(){
		if (hasNetAudio() && !hasLocalAudio()) {
			GlobalData.asyncAudioLoader.loadAudio(getAudioLink(), new IAudioCallback(){
				@Override
				public void audioLoaded(String path, String audioUrl) {
					
					if (path != null) {
						VoiceMessageDB voiceMessageDB = new VoiceMessageDB(); 
						// The loader returns this marker when the server no longer has the file.
						// The item is then marked as not on the server and as read, in memory
						// only, because the database update runs only in the other branch.
						if (path.equals(AsyncAudioLoader.AUDIO_NOT_ONSERVER)) {
							voiceMessage.isOnServer  =0;
							voiceMessage.isRead  =1;
						}else {
							voiceMessage.path = path;
							// If the downloaded file's length does not match the recorded size,
							// the message is marked as read before the record is saved.
							if (!hasLocalAudio()) {
								voiceMessage.isRead = 1;
							}
							voiceMessageDB.updateItem(voiceMessage);
						}
					}else {
						AndroidUtil.showShortToastNotUi(R.string.chat_audio_file_down_fail);
					}
					// Runs on every outcome, so the spinner never stays up after a failed or
					// missing download.
					pb.setVisibility(View.GONE);
					mBqPublicAdapter.notifyDataSetChanged();
				}}) ;
			pb.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void updateProgress(int progress) {
		// The tag check keeps a recycled bar that now belongs to another row from being changed.
		if (pb != null && pb.getTag() == this) {
			pb.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void updateFileView(FileTranslation ft) {
		
	}


	@Override
	public void setPlayState(boolean playState) {
		isPlaying = playState;
	}

}
