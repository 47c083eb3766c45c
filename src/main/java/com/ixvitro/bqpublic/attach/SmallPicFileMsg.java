package com.ixvitro.bqpublic.attach;

import java.io.File;

import com.ixvitro.bqpublic.database.FileTranslationDB;
import com.ixvitro.bqpublic.entity.FileTranslation;

/**
 * Receives a picture's small copy under a "_small" name and records it as the thumbnail. It then
 * stores the file as type "5" and refreshes the view.
 */
public class SmallPicFileMsg extends AttachFileMsg{ 

	
	public SmallPicFileMsg(FileTranslation ft, long senderId,
			boolean isCommonPic, boolean isSmallPic) {
		super(ft, senderId, isCommonPic, isSmallPic);
	}

	@Override
	protected String getRecvPath() {
		// For name "dir/a.jpg" the path is the type's directory plus "a.jpg_small", saved into
		// ft.thumbFilePath as a side effect.
		String path = AttachUtil.getPathByType(Integer.parseInt(ft.type)) + new File(ft.name).getName() + "_small";
		ft.thumbFilePath = path;
		return path;
	}

	@Override
	protected void updateDataAfterRecv() {
		ft.isDonwloaded = true;
		// After receipt the row's type is replaced with "5", whatever it was before.
		ft.type = "5";
		FileTranslationDB fdb = new FileTranslationDB();
		fdb.updateFileTranslation(ft);
		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
	}

	@Override
	public String toString() {
		return "SmallPicFileMsg [su=" + su + ", ft=" + ft + ", rate=" + rate
				+ ", senderId=" + senderId + ", recvIds=" + recvIds
				+ ", toCount=" + toCount + ", realRate=" + realRate + ", is="
				+ is + ", os=" + os + ", isStop=" + isStop + ", startTime="
				+ startTime + ", sleepTime=" + sleepTime + ", lastSleepTime="
				+ lastSleepTime + ", isSend=" + isRecv + "]";
	}
}
