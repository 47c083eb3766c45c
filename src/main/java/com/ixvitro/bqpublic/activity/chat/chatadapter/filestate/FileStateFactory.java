/*
 * Chooses the state for a chat file item from its transfer record, the local file and the
 * manager's rate. Incoming items are checked for server presence first, then rate, then the local
 * file. Sent items are checked on the downloaded flag first, then rate. Each call returns a new
 * state bound to the given item.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;

import java.io.File;

public class FileStateFactory {
	private static FileStateFactory instance = null;
	public static FileStateFactory getInstance(){
		if(instance==null){
			instance = new FileStateFactory();
		}
		return instance;
	}
	public IFileState createFileState(ChatFileItem item){
		FileTranslation ft = item.getFileTrans();
		IFileState ifs = null;
		if(!item.isSend()){
			File file = new File(ft.filePath);
			// All six receive-side states are built up front, and one of them is returned.
			IFileState normal = new NormalState(item);
			IFileState deleted = new DeletedState(item);
			IFileState undownload = new UndownloadState(item);
			IFileState pause = new PauseState(item);
			IFileState downloading = new DownloadingState(item);
			IFileState expired = new ExpiredState(item);
			if(!ft.isOnServer){
				ifs = expired;
			}else{
				int rate = OffLineFileManage.getOffLineFileManageInstance().getRate(ft.id);
				// The sign of the rate picks the branch: 0 means no transfer is running, positive
				// means running, negative means paused; for example, -30 gives the paused state.
				if(rate==0){
					if(ft.filePath.length()>0){
						// A file counts as complete only if it exists and its length equals
						// ft.size. A partial or missing file becomes deleted or undownloaded
						// depending on the downloaded flag.
						if(file!=null&&file.exists()&&file.length()==ft.size){
							ifs = normal;
						}else{
							if(ft.isDonwloaded){
								ifs = deleted;
							}else{
								ifs = undownload;
							}
						}
					}else{
						ifs = undownload;
					}
				}else if(rate>0){
					ifs = downloading;
				}else{
					ifs = pause;
				}
			}
		}else{
			// For sent items the file only has to exist; its size is not compared.
			if(ft.isDonwloaded){
				File file = new File(ft.filePath);
				if(file!=null&&file.exists()){
					ifs = new NormalState(item);
				}else{
					ifs = new SendDeletedState(item);
				}
			}else{
				int rate = OffLineFileManage.getOffLineFileManageInstance().getRate(ft.id);
				// Same rate sign rule as the receive side, mapped to the send-side states.
				if(rate==0){
					ifs = new SendUndownloadState(item);
				}else if(rate<0){
					ifs = new SendPauseState(item);
				}else{
					ifs = new DownloadingState(item);
				}
			}
		}
		return ifs;
	}
}
