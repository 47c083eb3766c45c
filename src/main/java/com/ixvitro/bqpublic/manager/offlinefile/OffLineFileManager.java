/*
 * Sends offline-file requests to the server and turns incoming offline-file notices into stored
 * chat messages. Outgoing requests are queued on SendMessageList with a ChatFileMessageCallback
 * that reports the outcome. Incoming bytes pass from execute to executeLogic, which reads a header
 * and a file record from one DataParser. It ignores files the user sent to itself, saves a
 * BaseChatMessage for the rest, and then triggers the ring.
 */
package com.ixvitro.bqpublic.manager.offlinefile;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.server.data.attach.SMessageFile;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OffLineFileManager{

	private static final Logger logger = Logger.getLogger("");
	private DataParser dp;
	private SMessage sm;

	/**
	 * recvIds must parse as a single int, so a list such as "12,34" throws NumberFormatException
	 * before anything is queued.
	 */
	public void sendRequet(final String recvIds,final long fileSize,final String fileName,final long sendSid,final FileTranslation ft) throws IOException {
		AndroidUtil.printMessage("receiverIds:"+recvIds);
		ChatFileMessageCallback cfc = new ChatFileMessageCallback(ft);
		SMessageFile sf = new SMessageFile(fileSize, fileName, Integer.parseInt(recvIds), sendSid);
		sf.setmCallback(cfc);
		SendMessageList.getBQInstance().putMessage(sf);
	}

	public void execute(byte[] bytes,short chattype,boolean isOffline,boolean isCommonData) {
		dp =new DataParser(bytes);
		// Always passes isOffline false, recvSid 0 and sendTime 0, so the sid and time parsed from
		// the packet are kept and the message is saved as unread.
		executeLogic(dp, chattype, false, 0, 0, false,isCommonData);
	}
	public void executeLogic(DataParser dp,short chattype,boolean isOffline,long recvSid,long sendTime,boolean isRead,boolean isCommonData) {
		sm=new SMessage();
		// The header and the file record are read with the same parser, header first.
		sm.fromBytes(dp);
		SMessageFile smf=new SMessageFile();
		smf.convertFromByte(dp);
		logger.info("OffLineFileManager->smf:"+smf);
		// Only offline delivery replaces the parsed sid and time with the caller's values.
		smf.recvSid = isOffline? recvSid:smf.recvSid;
		smf.updateTime = isOffline?sendTime:smf.updateTime;
		boolean isSend = smf.mFrom == GlobalData.getVisitorId() ? true : false;// 是否自己发送离线文件给自己
		if(!isSend) {
			if (smf.fileName!= null) {
				// Keeps the part after the last backslash, so "C:\docs\a.txt" becomes "a.txt"; a
				// name with no backslash is unchanged.
				int index = smf.fileName.trim().lastIndexOf("\\");// 截取文件名
				if(index != -1){
					smf.fileName = smf.fileName.substring(index+1);
				}
			}
			AndroidUtil.printMessage("fileName:"+smf.fileName);
			FileTranslation ft = new FileTranslation();
			// Type "7" marks the common-data channel. It matches the 7 passed to getRecordContent
			// below and the sender reset in OffLineFileManage.recv; ordinary files use "4".
			ft.type = isCommonData ? "7" : "4";
			ft.size = smf.mFileSizeLow | (smf.mFileSizeHigh << 32);
			ft.name = smf.fileName;
			ft.fileid = smf.mFileId;// 云盘fileshowid
			ft.filePath = "";
			ft.chatId = 0;
			ft.isread = false;
			ChatMessageManager cmm = new ChatMessageManager();
			List<FileTranslation> filetrans = new ArrayList<>();
			filetrans.add(ft);
			BaseChatMessage chatMessage = new BaseChatMessage(chattype, 1, (int)smf.mFrom, ""+smf.mTo, 1, BaseChatMessage.getRecordContent(smf.mFileId, isCommonData?7:4),filetrans,System.currentTimeMillis(),false,(int)smf.mFrom,0,"",0,0);
			chatMessage.setRead(isRead);
			// Replaces the local clock time given to the constructor with the server's update
			// time.
			chatMessage.setSendTime(smf.updateTime);
			chatMessage.setRevSid(smf.recvSid);
			chatMessage.setOffline(isOffline);
			chatMessage.setCommonData(isCommonData);
			Chat bc = cmm.saveMessage(chatMessage, false);
			cmm.ringAfterSaveMessage(chatMessage, bc, false, isRead, isOffline);
		}
	}

	public static void main(String[] args) throws IOException {
	}

}
