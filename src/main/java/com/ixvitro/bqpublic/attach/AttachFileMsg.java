/*
 * Moves one attachment between this device and an attachment server over a pooled socket,
 * uploading in sendFile and downloading in recvFile. initStream must run first to borrow a
 * SocketUnit and bind the inherited is and os streams to it. Each transfer then calls login
 * (skipped once su.isLogined is set), writes a request message and reads a fixed-size ack whose
 * state picks the branch. On completion the FileTranslation record is written through
 * FileTranslationDB and listeners are told through AttachRecvManage. Retryable states requeue the
 * task with sleep, and the socket ends up either restored to the pool or released.
 */
package com.ixvitro.bqpublic.attach;

import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.database.FileTranslationDB;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.server.data.attach.SMessageAttachLogin;
import com.ixvitro.bqpublic.server.data.attach.SMessageAttachRecvAck;
import com.ixvitro.bqpublic.server.data.attach.SMessageAttachRecvRequest;
import com.ixvitro.bqpublic.server.data.attach.SMessageAttachSendAck;
import com.ixvitro.bqpublic.server.data.attach.SMessageAttachSendRequest;
import com.ixvitro.bqpublic.server.data.common.SMessageAck;
import com.ixvitro.bqpublic.socket.SocketPool;
import com.ixvitro.bqpublic.socket.SocketUnit;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.ixvitro.bqpublic.util.MD5;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class AttachFileMsg extends AbsFileMsg {

	private static final Logger logger = Logger.getLogger("");
	
	/**
	 * Borrowed from the attachment pool in initStream; its isLogined flag lets login skip the
	 * exchange on a reused connection.
	 */
	protected SocketUnit su;
	
	public AttachFileMsg(FileTranslation ft,  long senderId, boolean isCommonPic, boolean isSmallPic) {
		super(ft, senderId, isCommonPic, isSmallPic);
	}

	public AttachFileMsg(FileTranslation ft, long senderId, String recvIds) {
		super(ft, senderId, recvIds);
	}

	/**
	 * Empty hook; AttachPicMsg overrides it to produce a thumbnail.
	 */
	protected void doBeforeSend(){
		
	}
	
	/**
	 * Builds the download target as type directory + file name + type suffix and also stores it in
	 * ft.filePath, so later database writes record where the file went. ft.type must parse as an
	 * int or NumberFormatException is thrown. Example: type 2 with name "a" gives <sdcard
	 * folder>/audio/a.amr; with no SD card mounted the directory part is empty.
	 */
	protected String getRecvPath() {
		
		String path = AttachUtil.getPathByType(Integer.parseInt(ft.type)) + getRecvFileName() + AttachUtil.getSuffixByType(Integer.parseInt(ft.type));
		ft.filePath = path;
		return path;
	}

	/**
	 * Keeps only the last path component of the name, e.g. "x/y/z.jpg" becomes "z.jpg"; an empty
	 * result, "." or ".." fall back to the file id.
	 */
	private String getRecvFileName() {
		String name = new File(getFileName()).getName();
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			return ft.fileid + "";
		}
		return name;
	}

	/**
	 * A null or blank name falls back to the numeric file id.
	 */
	public String getFileName() {
		return (ft.name == null) || ft.name.trim().equals("") ? ft.fileid+"" : ft.name;
	}

	/**
	 * Type 6 maps to message type 9 and every other type to 10; the value goes into both send and
	 * receive requests.
	 */
	public short getFileMsgType() {
		return Integer.parseInt(ft.type) == 6 ? (short) 9 : (short) 10;
	}
	
	/**
	 * Needs initStream first, since it writes to os and reads su. Returns 0 when the socket is
	 * already logged in or the server acks 0; any other value is the server's ack code.
	 */
	protected long login() throws IOException {
		long loginFlag = 0;
		if (!su.isLogined) {
			//login attach server
			SMessageAttachLogin smAttLogin = 
				new SMessageAttachLogin(GlobalData.USERNAME, GlobalData.PASSWORD, (short) 14);
			os.write(smAttLogin.getByte());
			SMessageAck ack = new SMessageAck();
			byte[] loginResult = ack.getByte();
			// The ack buffer is read whole, however the bytes arrive.
			readFully(loginResult);
			ack.convertBytes(loginResult);
			loginFlag = ack.mAck;
			// Only ack 0 marks the socket as logged in, so a later reuse of this pooled socket
			// skips the exchange.
			su.isLogined = (loginFlag == 0 ? true:false);
			logger.info("login attach server->SMessageAck:" + ack);
		}
		return loginFlag;
	}
	
	/**
	 * Announces an upload: the visitor id, receiver count, file id, size, MD5 of the local file
	 * and message type, then the receiver id list, and returns the parsed SMessageAttachSendAck
	 * that sendFile branches on. recvIds must be comma-separated integers; any other entry throws
	 * NumberFormatException.
	 */
	private SMessageAttachSendAck sendFileSendRequest() throws IOException {
		
		//send the attach msg send request
		String checkSum = MD5.getFileMD5(new File(ft.filePath));
		SMessageAttachSendRequest attRequest = 
			new SMessageAttachSendRequest(GlobalData.getVisitorId(), toCount, ft.fileid, ft.size, checkSum, getFileMsgType());
		byte[] buf = attRequest.getByte();
		os.write(buf);
		//build the receiver id list
		SendMessageBuilder smb = new SendMessageBuilder();
		String[] ids = recvIds.split(",");
		for(String id : ids){
			smb.addNode(Integer.parseInt(id));
		}
		//send the receiver ids
		byte[] recvBytes = smb.getBytes();
		// Drops the final 4 bytes of the builder output before writing, e.g. 20 bytes built means
		// 16 are sent.
		os.write(Arrays.copyOfRange(recvBytes, 0, recvBytes.length - 4));
		
		//get accept response
		SMessageAttachSendAck attAck = new SMessageAttachSendAck();
		buf = attAck.getByte();
		readFully(buf);
		attAck.convertBytes(buf);
		return attAck;
	}
	
	/**
	 * Streams the file at ft.filePath through sendSocketData and returns its result. The stream is
	 * closed in finally whether or not sending throws, and an IOException is rethrown for sendFile
	 * to handle.
	 */
	protected boolean uploadAttach() throws IOException {

		String path = ft.filePath;
		AndroidUtil.printMessage("this:" + this);
		InputStream fileIn = null;
		try {
			fileIn = new FileInputStream(new File(path));
			return sendSocketData(fileIn);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(fileIn != null){
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes the record only when the downloaded flag actually changes, but notifies the file-view
	 * listeners every time.
	 */
	protected void updateDataAfterSend(){
		
		if(!ft.isDonwloaded){
			ft.isDonwloaded = true;
			FileTranslationDB fdb = new FileTranslationDB();
			fdb.updateFileTranslation(ft);
		}
		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
	}
	
	/**
	 * Upload sequence. States 0, 3 and 4 accept; 3 restarts at offset 0, the others resume at
	 * mStartFileSize. State 2 reports the size limit carried in mStartFileSize, 5 finishes the
	 * task as already done, 10 drops it, and any other state requeues it. A login that returns
	 * nonzero does nothing further. result decides in finally whether the socket is restored
	 * (true) or released (false).
	 */
	@Override
	public void sendFile() {

		boolean result = true;
		try {
			//login attach server
			if (login() == 0) {
				
				//send file request
				SMessageAttachSendAck attAck = sendFileSendRequest();
				logger.info("request recv attach->SMessageAttachSendAck:" + attAck);
				if ((attAck.mState == 0) || (attAck.mState == 3) || (attAck.mState == 4)) { //accept the request
					// Example: state 4 with mStartFileSize 4096 resumes at byte 4096, while state
					// 3 starts again from 0.
					rate = (attAck.mState == 3 ? 0 : attAck.mStartFileSize);
					// If the resume offset already reaches ft.size, nothing is uploaded and the
					// task is finished straight away.
					if(rate < ft.size){
						//set the isDownload = false when the attach begin upload
						FileTranslationDB fdb = new FileTranslationDB();
						// The record is flagged not-downloaded before upload begins, so an
						// interrupted transfer stays marked incomplete in the database.
						ft.isDonwloaded = false;
						fdb.updateFileTranslation(ft);
						this.startTime = System.currentTimeMillis();
						result = uploadAttach();
						if (result) {
							//get server update db result 0:success
							SMessageAck ack = new SMessageAck();
							byte[] buf = ack.getByte();
							readFully(buf);
							ack.convertBytes(buf);
							logger.info("update result ack:" + ack);
							// After the upload, the server sends one more ack; 0 means it stored
							// the file. Any other value releases the socket and requeues the task.
							if (ack.mAck == 0l) {
								
								//remove from list
								AttachRecvManage.getAttachInstance().remove(this);
								
								updateDataAfterSend();
							}else{
								SocketPool.getAttachPool().releaseSocket(su);
								//move the item to the tail
								AttachRecvManage.getAttachInstance().sleep(this);
							}
						}
					}else{
						//remove from list
						AttachRecvManage.getAttachInstance().remove(this);
						
						updateDataAfterSend();
					}
				} else if(attAck.mState == 2) {//over the file size
					// Setting result to false makes finally release the socket rather than restore
					// it.
					result = false;
					long maxFileSize = attAck.mStartFileSize;
					((CrashApplication)GlobalData.applicationContext).sendShowToastMessage(
							GlobalData.applicationContext.getResources().getString(R.string.file_cannot_bigger)+ 
							DataUtil.getShowFileSizeString(maxFileSize));

					//remove from list
					AttachRecvManage.getAttachInstance().remove(this);
					AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
				}else if(attAck.mState == 5) {
					
					//remove from list
					AttachRecvManage.getAttachInstance().remove(this);
					updateDataAfterSend();
				}else if(attAck.mState == 10) {
					
					this.releaseSocket();
					//remove form list
					AttachRecvManage.getAttachInstance().remove(this);
				} else {
					logger.info("return value is error...");
					//move the item to the tail
					AttachRecvManage.getAttachInstance().sleep(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(AndroidUtil.dumpThrowable(e));
			//move the item to the tail
			AttachRecvManage.getAttachInstance().sleep(this);
			//after an error the socket is released, its protocol state is unknown
			result = false;
		} finally {
			// The socket is restored to the pool only when result is still true; a failed upload
			// and the exception path release it instead.
			if(result){
				SocketPool.getAttachPool().restoreSocket(su);
			}else{
				this.releaseSocket();
			}
		}
	}

	/**
	 * Asks for the file from offset rate, sending the sender id, file id and message type. Returns
	 * the parsed ack carrying the state, total size and start offset.
	 */
	private SMessageAttachRecvAck sendAttachRecvRequest() throws IOException {

		//send download file request
		SMessageAttachRecvRequest attRequest = new SMessageAttachRecvRequest(senderId, ft.fileid, rate, getFileMsgType());
		byte[] buf = attRequest.getByte();
		logger.info("SMessageAttachRecvRequest:" + attRequest);
		os.write(buf);
		//get accept or reject response
		SMessageAttachRecvAck attAck = new SMessageAttachRecvAck();
		buf = attAck.getByte();
		readFully(buf);
		attAck.convertBytes(buf);
		logger.info("SMessageAttachRecvAck:" + attAck + ft.fileid);
		return attAck;
	}

	/**
	 * Except for type "5", the record is saved before writing so the new ft.filePath from
	 * getRecvPath is stored. The file is opened in append mode, so a partial file from an earlier
	 * attempt is extended rather than overwritten. writeSocketData is given attAck.mFileSize.
	 */
	protected boolean recvAttach(SMessageAttachRecvAck attAck) throws IOException {

		logger.info("recvAttach:"+"->"+attAck);
		String path = getRecvPath();
		OutputStream fileOut = null;
		
		//mark status
		if(!ft.type.equals("5")){
			FileTranslationDB fdb = new FileTranslationDB();
			fdb.updateFileTranslation(ft);
		}

		try {
			fileOut = new FileOutputStream(new File(path), true);
			return writeSocketData(fileOut, attAck.mFileSize);
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(fileOut != null){
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unlike updateDataAfterSend, this always sets the flag and writes the record before
	 * notifying.
	 */
	protected void updateDataAfterRecv(){
		
		ft.isDonwloaded = true;
		FileTranslationDB fdb = new FileTranslationDB();
		fdb.updateFileTranslation(ft);
		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
	}
	
	/**
	 * Download sequence. State 1 requeues and 0 downloads. State 2 only stores the server's offset
	 * in rate for the next attempt. State 4 gives up after an hour since startTime, marking the
	 * file as no longer on the server; before that it requeues. finally calls restoreSocket on su
	 * on every path.
	 */
	@Override
	public void recvFile() throws IOException {

		logger.info("start recv attach file...");
		try{
			long loginFlag = login();
			if (loginFlag == 0) {
				logger.info("login attach server success...");
				SMessageAttachRecvAck attAck = sendAttachRecvRequest();
				if (attAck.mState == 1) {
					//move the item to the tail
					AttachRecvManage.getAttachInstance().sleep(this);
				} else if (attAck.mState == 0) { //accept and receive the file data
					// A reported size below 1 byte is treated as not ready yet, and the task is
					// requeued.
					if(attAck.mFileSize < 1) {
						this.releaseSocket();
						//move the item to the tail
						AttachRecvManage.getAttachInstance().sleep(this);
					} else {
						
						//judge the free space
						long sdcardSize = FileUtil.getExternalStorageRealSize();
						// Only the bytes still to come are checked against free space. Example:
						// ft.size 10,000,000 and mStartFileSize 4,000,000 abort only when
						// 6,000,000 exceeds the free space.
						if((ft.size - attAck.mStartFileSize) > sdcardSize){
							((CrashApplication)GlobalData.applicationContext).sendShowToastMessage(
									GlobalData.applicationContext.getString(R.string.sdcard_is_full));
							//remove from list
							AttachRecvManage.getAttachInstance().remove(this);
							AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
							this.releaseSocket();
							return;
						}
						FileTranslationDB fdb = new FileTranslationDB();
						ft.isDonwloaded = false;
						// Clears the downloaded flag by id before writing, so a download that
						// stops midway leaves the record marked incomplete.
						fdb.setIsDownById(ft.id, false);
						
						if (recvAttach(attAck)) {
							//remove from list
							AttachRecvManage.getAttachInstance().remove(this);
							updateDataAfterRecv();
						}
					}
				} else if(attAck.mState == 2) {
					this.rate = attAck.mStartFileSize;
				} else if(attAck.mState == 4) {
					long chatTime = this.startTime;
					// 60 * 60 * 1000 = 3,600,000 ms, one hour measured from startTime.
					if((System.currentTimeMillis() - chatTime) > (60 * 60 * 1000)){
						FileTranslationDB fdb = new FileTranslationDB();
						ft.isOnServer = false;
						fdb.setIsOnServerById(ft.id, false);
						//remove from list
						AttachRecvManage.getAttachInstance().remove(this);
						
						AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
					}else{
						AttachRecvManage.getAttachInstance().sleep(this);
						this.releaseSocket();
					}
				} else if(attAck.mState == 10) {
					this.releaseSocket();
					//move the item to the tail
					AttachRecvManage.getAttachInstance().sleep(this);
				} else {
					logger.info("return value is error...");
					this.releaseSocket();
					//move the item to the tail
					AttachRecvManage.getAttachInstance().sleep(this);
				}
			} else {
				logger.info("login attach file server failure...");
				this.releaseSocket();
				//move the item to the tail
				AttachRecvManage.getAttachInstance().sleep(this);
			}
		} catch (Exception e) {
			logger.error(AndroidUtil.dumpThrowable(e));
			this.releaseSocket();
			//move the item to the tail
			AttachRecvManage.getAttachInstance().sleep(this);
			e.printStackTrace();
		} finally{
			SocketPool.getAttachPool().restoreSocket(su);
		}
	}

	/**
	 * Uses the pool's releaseSocket rather than restoreSocket; AttachRecvManage.sleep also calls
	 * this before requeuing.
	 */
	public void releaseSocket(){
		SocketPool.getAttachPool().releaseSocket(su);
	}
	
	/**
	 * Must run before login or any transfer. Borrows a socket from the attachment pool and binds
	 * is and os to it; a null from the pool becomes an IOException.
	 */
	@Override
	public void initStream() throws IOException {
		
		su = SocketPool.getAttachPool().getSocket();
		if(su == null){
			throw new IOException("new socket failure");
		}
		Socket socket = su.socket;
		is = socket.getInputStream();
		os = socket.getOutputStream();
	}
	
	@Override
	public String toString() {
		return "AttachFileMsg [su=" + su + ", ft=" + ft + ", rate=" + rate
				+ ", senderId=" + senderId + ", recvIds=" + recvIds
				+ ", toCount=" + toCount + ", realRate=" + realRate + ", is="
				+ is + ", os=" + os + ", isStop=" + isStop + ", startTime="
				+ startTime + ", sleepTime=" + sleepTime + ", lastSleepTime="
				+ lastSleepTime + ", isSend=" + isRecv + "]";
	}
	
	
}
