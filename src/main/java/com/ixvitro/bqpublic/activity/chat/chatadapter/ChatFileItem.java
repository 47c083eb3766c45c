/*
 * A chat list item for a file message. It shows an icon chosen by file suffix, the size, a status
 * line and a progress bar. Status text, clicks and progress setup go to an IFileState built by
 * FileStateFactory from the current transfer record. When that record changes, the state is
 * rebuilt and the views bound again. The progress bar and status TextView are tagged with the
 * item, so updates that arrive after a row is recycled don't change another row.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.chat.chatadapter.filestate.FileStateFactory;
import com.ixvitro.bqpublic.activity.chat.chatadapter.filestate.IFileState;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.ixvitro.bqpublic.util.StringUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;

public class ChatFileItem extends AbsChatFileItem {

	private int imageRid;
	private String suffix;
	private TextView stateTv;
	public ProgressBar pb;
	protected IFileState state;
	public ChatFileItem(Chat chatMessage) {
		super(chatMessage);
		if (isSend()) {
			// The type must be set before createFileState, since the factory gets this item and
			// may read its direction.
			type = 7;
		} else {
			type = 6;
		}
		setFileType();
		state = FileStateFactory.getInstance().createFileState(this);
	}

	/**
	 * Needed after the file transfer record changes, because the state object was built from the
	 * old record.
	 */
	public void resetState(){
		state = FileStateFactory.getInstance().createFileState(this);
	}
	
	private void setFileType() {
		FileTranslation ft = getFileTrans();
		// Requires a file transfer record with a name. The suffix picks the icon resource through
		// FileTypeUtil.
		suffix = StringUtil.getFileNameSuffix(ft.name);
		imageRid = FileTypeUtil.getInstance().getResIdByFileSuffix(suffix);
	}
	
	/**
	 * Despite its name, this writes the file size formatted for display, not the suffix.
	 */
	public void setSuffixText(TextView tv){
		String str = DataUtil.getShowFileSizeString(getFileTrans().size);
		tv.setText(str);
	}
	public void setStateString(TextView tv){
		stateTv = tv;
		stateTv.setTag(this);
		String str = state.getFileStateString();
		tv.setText(str);
	}
	
	public void setFileImage(ImageView iv){
		iv.setImageResource(imageRid);
	}
	

	public void setProgress(ProgressBar pb) {
		this.pb = pb;
		if (pb != null) {
			pb.setTag(this);
			state.setProgress(pb);
		}
	}

	public void click(Activity context,Chat bc) {
		state.click(context,bc);
		// The state may change on click, so the text is redrawn only if this TextView is still
		// bound to this item.
		if (stateTv !=  null && stateTv.getTag() == this) {
			setStateString(stateTv);
		}
	}
	
	public void click(Activity context) {
		String path = getFileTrans().filePath;
		File f = new File(path);
		// Sent files and downloaded received files are opened from their local path. A received
		// file that is not yet downloaded does nothing here.
		if (getFileTrans().isDonwloaded || isSend()) {
			
			if (f.exists()) {
				FileTypeUtil.openFile(f, context);
			}else {
				AndroidUtil.showShortToast(context, R.string.chat_file_not_exist);
			}
			
		}
	}
	

	@Override
	public int getLayoutId() {
		return type == 6 ? R.layout.chat_item_file_left
				: R.layout.chat_item_file_right;
	}
	
	@Override
	public boolean isSendSuccess(){
		// Counts as delivered when the offline file manager has a transfer rate for this file or
		// the file is downloaded. The base delivery state must also hold.
		boolean offLineSuccess = OffLineFileManage.getOffLineFileManageInstance().getRate(getFileTrans().id) != 0 || getFileTrans().isDonwloaded ;
		return super.isSendSuccess() && offLineSuccess;
	}

	@Override
	public void updateProgress(int progress) {
		if (pb != null && pb.getTag() == this) {
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(progress);
		}
	}


	@Override
	public void updateFileView(FileTranslation ft) {
		if (getChatMessage().singleChat != null) {
			getChatMessage().singleChat.fileTrans = ft;
		}
		// The state is rebuilt from the new record, and the bar is bound again so the new state
		// can set its visibility and progress.
		resetState();
		if (pb != null && pb.getTag() == this) {
			setProgress(pb);
		}
	}


	@Override
	public void setPlayState(boolean playState) {
		
	}
}
