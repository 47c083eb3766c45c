/*
 * Builds attachment message objects from a FileTranslation, choosing the class and sender id from
 * ft.type parsed as an integer, so a non-numeric type throws NumberFormatException. Receive
 * messages take the caller's sender id, except type 6, which gets 0. Send messages always use the
 * visitor id from GlobalData as sender.
 */
package com.ixvitro.bqpublic.attach;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.FileTranslation;

public class FileMsgFactory {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static FileMsgFactory instance;
	
	public static FileMsgFactory getInstance(){
		if(instance == null)
			instance = new FileMsgFactory();
		
		return instance;
	}
	
	/**
	 * Passes true as the last constructor flag, where createRecvFileMsg passes false.
	 */
	public AttachFileMsg createSmallPicRecvMsg(FileTranslation ft, long senderId, boolean isCommonPic){
		return new SmallPicFileMsg(ft, senderId, isCommonPic, true);
	}
	
	public AttachFileMsg createRecvFileMsg(FileTranslation ft, long senderId, boolean isCommonPic){
		AttachFileMsg afm;
		
		switch(Integer.parseInt(ft.type)){
			case 1:
				afm = new AttachFileMsg(ft, senderId, isCommonPic, false);
				break;
			case 2:
				afm = new AttachFileMsg(ft, senderId, isCommonPic, false);
				break;
			case 6:
				afm = new AttachFileMsg(ft, 0, isCommonPic, false);
				break;
			default:
				afm = new AttachFileMsg(ft, senderId, isCommonPic, false);
				break;
		}
		
		return afm;
	}
	
	public AttachFileMsg createSendFileMsg(FileTranslation ft, String recvIds){
		AttachFileMsg afm;
		long senderId = GlobalData.getVisitorId();
		// Types 1 and 6 become AttachPicMsg; type 2 and every other value become AttachFileMsg.
		switch(Integer.parseInt(ft.type)){
			case 1:
				afm = new AttachPicMsg(ft, senderId, recvIds);
				break;
			case 2:
				afm = new AttachFileMsg(ft, senderId, recvIds);
				break;
			case 6:
				afm = new AttachPicMsg(ft, senderId, recvIds);
				break;
			default:
				afm = new AttachFileMsg(ft, senderId, recvIds);
				break;
		}
		
		return afm;
	}
}
