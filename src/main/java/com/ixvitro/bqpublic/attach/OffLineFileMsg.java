/*
 * Moves a file through the offline file server over a fresh socket per call. Sending writes the
 * connect request and receiver list, reads the connect ack, streams the file, then reads a final
 * ack before telling OffLineFileManager and updating the chat and file rows. Receiving sends the
 * request with the resume offset in rate, reads an ack, checks free storage and appends to the
 * target file. Streams is and os come from the socket, and I/O failures hand this message to
 * OffLineFileManage.sleep instead of removing it.
 */
package com.ixvitro.bqpublic.attach;

import android.util.Log;

import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.database.FileTranslationDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManager;
import com.ixvitro.bqpublic.manager.thread.data.SendByteBulider;
import com.ixvitro.bqpublic.server.data.attach.SMessageFileProxyConnect;
import com.ixvitro.bqpublic.server.data.attach.SMessageFileProxyConnectAck;
import com.ixvitro.bqpublic.server.data.common.SMessageAck;
import com.ixvitro.bqpublic.server.data.login.ServersInfo;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.dorlarex.bqpublic.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 离线文件传输类
 */
public class OffLineFileMsg extends AbsFileMsg { 
	
	private static final Logger logger = Logger.getLogger("");
	
	/**
	 * Built once in each constructor with that constructor's command code; sendFile fills it
	 * through initSend, recvFile through initRec.
	 */
	private SMessageFileProxyConnect sm;
	private short mCmd; 
	private Socket socket;
	
	/**
	 * Send side: recvIds is a comma-separated list of receiver ids.
	 */
	public OffLineFileMsg(FileTranslation ft, long senderId, String recvIds) {
		super(ft, senderId, recvIds);
		mCmd = 0x19;
		sm = new SMessageFileProxyConnect(mCmd);
	}
	
	/**
	 * Receive side: no receiver list, only the sender id.
	 */
	public OffLineFileMsg(FileTranslation ft, long senderId) {
		super(ft, senderId, false, false);
		mCmd = 0x1D; 
		sm = new SMessageFileProxyConnect(mCmd); 
	}
	
	/**
	 * Left empty because sendFile and recvFile open is and os from their own socket.
	 */
	@Override
	public void initStream() throws IOException{
		
	} 
	 
	@Override
	public void sendFile() {
		try {
			sm.initSend(ft.filePath, recvIds, ft.fileid, ft.size);
			socket = new Socket(ServersInfo.offlinefileServer,
					ServersInfo.offlinefileServer_port); 
			if (socket != null) {
				// A 10-second read timeout makes a stalled server raise an IOException, which
				// sends this message to sleep.
				socket.setSoTimeout(10000);
				is = socket.getInputStream();
				os = socket.getOutputStream();
			}
			logger.info("SMessageFileProxyConnect:" + sm);
			byte[] buf = sm.getByte();
			os.write(buf);
			os.flush();
			
			SendByteBulider sb = new SendByteBulider();
			if(recvIds != null && !"".equals(recvIds)){
				
				// Blank entries such as the middle of "12, ,34" are skipped. A non-numeric id
				// throws NumberFormatException, which the general handler catches.
				String[] receiverIdArray = recvIds.split(",");
				for(String recId : receiverIdArray){
					if(!recId.trim().equals(""))
						sb.addNode(Integer.valueOf(recId));
				}
				
				os.write(sb.getBytes());
				os.flush();
			} else {
				// no receivers: nothing more to send
				return;
			}
			
			SMessageFileProxyConnectAck sc = new SMessageFileProxyConnectAck();
			buf = sc.getByte();
			// The ack is read whole, however the bytes arrive.
			readFully(buf);
			startTime = System.currentTimeMillis();
			sc.convertByte(buf);
			logger.info("SMessageFileProxyConnectAck:" + sc);
			// Only ack states 0 and 4 lead to the upload; the other states are handled in the else
			// branch.
			if (sc.mState == 0 || sc.mState == 4) {
				if (mCmd != 0x6f) {
					DataInputStream fis = new DataInputStream(
							new BufferedInputStream(new FileInputStream(ft.filePath)));

					
					// rate is set from the ack's size fields before sendSocketData reads fis.
					rate = sc.mFileSizeLow | (sc.mFileSizeHigh << 32);
					startTime = System.currentTimeMillis();
					boolean result = sendSocketData(fis);

					if (result) { 
						SMessageAck sack = new SMessageAck();
						byte[] buf1 = sack.getByte();

						readFully(buf1);
						sack.convertBytes(buf1);
						logger.info("SMessageAck:" + sack);
						// Only a positive final ack notifies the server manager and marks the chat
						// and file as done.
						if (sack.mAck > 0) {
							OffLineFileManager offLineFileManager = new OffLineFileManager();

							offLineFileManager.sendRequet(recvIds, sm.mFileSizeLow,
									ft.name, sm.mId, ft);
							FileTranslationDB fdb = new FileTranslationDB();
							SingleChatDB sdb = new SingleChatDB();
							fdb.beginTransaction();
							// An exception in these updates is only printed; endTransaction still
							// runs in finally.
							try{
								sdb.updateSuccessChat(ft.chatId);
								ft.isDonwloaded = true;
								fdb.updateFileTranslation(ft);
								sdb.setTransactionSuccessful(); 
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								sdb.endTransaction();
							} 
							// The entry is dropped from the manager before the view is refreshed.
							OffLineFileManage.getOffLineFileManageInstance().remove(this);
							
							AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
							AndroidUtil.printMessage("send file success");
						}
					}
				}
			} else { 
				// States 1 and 5 do nothing; the socket is still closed in finally.
				if (sc.mState == 1) {

				} else if (sc.mState == 2) {
					// State 2 reads the ack's size fields as the largest size allowed and appends
					// it to the toast text.
					long maxFileSize = sc.mFileSizeLow | (sc.mFileSizeHigh << 32);
					((CrashApplication)GlobalData.applicationContext).sendShowToastMessage(
							GlobalData.applicationContext.getResources()
							.getString(R.string.file_cannot_bigger) + DataUtil.getShowFileSizeString(maxFileSize));
					OffLineFileManage.getOffLineFileManageInstance().remove(this);
					AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
				} else if (sc.mState == 3) {
					// State 3 restarts from offset 0. The nested sendFile replaces the socket
					// field and closes it itself, so the outer finally finds it already closed.
					rate = 0;
					sendFile();
				} else if (sc.mState == 5) {

				} else if (sc.mState == 10) {
					((CrashApplication)GlobalData.applicationContext).sendShowToastMessage(
							GlobalData.applicationContext.getResources()
							.getString(R.string.chat_file_send_failure));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			logger.info(AndroidUtil.dumpThrowable(e));
			// IOException keeps the message in the manager through sleep rather than removing it.
			OffLineFileManage.getOffLineFileManageInstance().sleep(this);

		} catch (Exception e) {
			e.printStackTrace();
			logger.info(AndroidUtil.dumpThrowable(e));
			OffLineFileManage.getOffLineFileManageInstance().sleep(this);
			AndroidUtil.dumpThrowable(e);
		} finally {
			// Runs on every path, including the early return when there are no receivers.
			try {
				if (socket != null && !socket.isClosed()) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				AndroidUtil.dumpThrowable(e);
			}
		}
	}
	
	@Override
	public void recvFile() throws IOException { 
		// Stays null unless the download actually starts, so finally only closes a stream it
		// opened.
		DataOutputStream fileOut = null;

		try {
			socket = new Socket(ServersInfo.offlinefileServer,
					ServersInfo.offlinefileServer_port);
			if (socket != null) {
				socket.setSoTimeout(10000);
				is = socket.getInputStream();
				os = socket.getOutputStream();
			}
			sm.initRec(senderId, ft);
			
			// rate goes in the low field and rate >> 32 in the high field; for a resume at 5000
			// bytes the high part is 0.
			sm.mStartFileSizeLow = rate;
			sm.mStartFileSizeHigh = (rate >> 32);
			byte[] buf = sm.getByte();
			os.write(buf);
			os.flush();
			SMessageAck sack = new SMessageAck();
			buf = sack.getByte();

			readFully(buf);
			sack.convertBytes(buf);
			// Ack 0 starts the download, 1 does nothing, 2 marks the file as gone from the server,
			// and 3 retries from offset 0.
			if(sack.mAck == 0){
				long sdcardSize = FileUtil.getExternalStorageRealSize();
				AndroidUtil.printMessage("sdcard size:" + sdcardSize);
				// Only the remaining bytes must fit: size 10,000,000 at rate 4,000,000 needs
				// 6,000,000 free.
				if(ft.size - rate > sdcardSize){
					((CrashApplication)GlobalData.applicationContext).
						sendShowToastMessage(GlobalData.applicationContext.getString(R.string.sdcard_is_full));
					OffLineFileManage.getOffLineFileManageInstance().remove(this);
					AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
					return;
				}
				
				// Drops any directory part the sender's name carries.
				ft.name = new File(ft.name).getName();
				// Only a fresh download gets a name from FileUtil.getFileName; a resume keeps the
				// name so it appends to the same partial file.
				if(rate == 0){
					ft.name = FileUtil.getFileName(ft.name, ft.getFileDir());
				}
				
				String savePath = ft.getFileDir() + File.separator + ft.name;
				ft.isDonwloaded = false;
				ft.filePath = savePath;
				FileTranslationDB fdb = new FileTranslationDB();
				fdb.updateFileTranslation(ft);
				
				fileOut = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(savePath, true)));
				startTime = System.currentTimeMillis();
				// On false the entry stays in the manager with isDonwloaded still false.
				if(super.writeSocketData(fileOut, ft.size)){
					ft.isDonwloaded = true;
					fdb.updateFileTranslation(ft);
					OffLineFileManage.getOffLineFileManageInstance().remove(this);
					AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
				}else{
					Log.e("AbsFileMsg", "暂时下载..." + this);
				}
				
				AndroidUtil.printMessage("receive file success");
			}else if(sack.mAck == 1){
			
			}else if(sack.mAck == 2){
				FileTranslationDB fdb = new FileTranslationDB();
				ft.isOnServer = false; 
				fdb.updateFileTranslation(ft);
				AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
			}else if(sack.mAck == 3){
				rate = 0;
				recvFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			logger.info(AndroidUtil.dumpThrowable(e));
			OffLineFileManage.getOffLineFileManageInstance().sleep(this);
		} catch (Exception e) {
			logger.info(AndroidUtil.dumpThrowable(e));
			e.printStackTrace();
		} finally { 
			if (fileOut != null) {
				fileOut.close();
			}
			try {
				if (socket != null && !socket.isClosed()) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		return "OffLineFileMsg [sm=" + sm + ", mCmd=" + mCmd + ", socket="
				+ socket + ", ft=" + ft + ", rate=" + rate + ", senderId="
				+ senderId + ", recvIds=" + recvIds + ", toCount=" + toCount
				+ ", realRate=" + realRate + ", is=" + is + ", os=" + os
				+ ", isStop=" + isStop + ", startTime=" + startTime
				+ ", sleepTime=" + sleepTime + ", lastSleepTime="
				+ lastSleepTime + ", isSend=" + isRecv + "]";
	}
}
