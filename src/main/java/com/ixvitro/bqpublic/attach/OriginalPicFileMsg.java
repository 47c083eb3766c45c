/*
 * After a full picture is received, marks the file downloaded, keeps type "6" and sets any other
 * type to "1". It then stores the row and refreshes the file view.
 */
package com.ixvitro.bqpublic.attach;

import com.ixvitro.bqpublic.database.FileTranslationDB;
import com.ixvitro.bqpublic.entity.FileTranslation;

public class OriginalPicFileMsg extends AttachFileMsg { 

	public OriginalPicFileMsg(FileTranslation ft, long senderId, boolean isCommonPic) {
		super(ft, senderId, isCommonPic, false);
	}
	
	public OriginalPicFileMsg(FileTranslation ft, long senderId, String recvIds) {
		super(ft, senderId, recvIds);
	}
	
	@Override
	protected void updateDataAfterRecv() {
		// Runs after a receive completes, in place of the parent's update.
		ft.isDonwloaded = true;
		if(ft.type.equals("6")){
			ft.type = "6";
		}else{
			ft.type = "1";
		}
		FileTranslationDB fdb = new FileTranslationDB();
		fdb.updateFileTranslation(ft);
		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
	}

}
