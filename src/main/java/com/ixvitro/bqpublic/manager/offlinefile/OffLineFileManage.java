/*
 * Acts as the single shared entry point for offline file transfers. It hands every send, receive,
 * progress query, removal and pause to one AttachDownloadThreadPool created with the instance.
 * Send and receive requests are dropped without notice while GlobalData reports the client
 * offline.
 */
package com.ixvitro.bqpublic.manager.offlinefile;

import com.ixvitro.bqpublic.attach.AttachDownloadThreadPool;
import com.ixvitro.bqpublic.attach.OffLineFileMsg;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.FileTranslation;

/**
 * 离线文件收发管理
 */
public class OffLineFileManage {
	
	/**
	 * Created on the first getOffLineFileManageInstance call and then reused.
	 */
	private static OffLineFileManage offLineFileInstance;
	private AttachDownloadThreadPool offlineFileThreadPool;// 所有的接受任务在一个线程池中
	
	private OffLineFileManage() {
		offlineFileThreadPool = new AttachDownloadThreadPool();
	}
	
	public static OffLineFileManage getOffLineFileManageInstance() {
		if (offLineFileInstance == null) {
			offLineFileInstance =new OffLineFileManage();
		}
		return offLineFileInstance;
	}
	
	public void recv(FileTranslation ft,long fromId) {
		if(GlobalData.isOnline()) {
			// Common-data transfers (type "7", set by OffLineFileManager) carry sender id 0
			// instead of the real sender.
			fromId = ft.type.equals("7") ? 0 : fromId;
			OffLineFileMsg task = new OffLineFileMsg(ft,fromId);
			offlineFileThreadPool.receive(task);
		}
	}
	
	public void send(FileTranslation ft,String receiveIds) {
		if(GlobalData.isOnline()) {
			// The local visitor id is recorded as the sender.
			OffLineFileMsg task = new OffLineFileMsg(ft,GlobalData.getVisitorId(),receiveIds);
			offlineFileThreadPool.send(task);
		}
	}
	
	public void stop(long ftId) {
		offlineFileThreadPool.stop(ftId);
	}
	
	public void startAllRecv() {
		
	}

	public void stopAllRecv() {
		
		
	}
	/**
	 * 查看指定文件接收进度
	 * 
	 * @param taskId
	 */
	public int getRate(long taskId) {
		return offlineFileThreadPool.getRate(taskId); 
	}

	/**
	 * 删除指定的接收文件
	 * 
	 * @param atta
	 */
	public void remove(OffLineFileMsg atta) {
		offlineFileThreadPool.remove(atta);
	}
	/**
	 * 聊天框删除时候调用
	 * 
	 * @param basechatId
	 */
	public void removeBasechatTask(long basechatId) {
		offlineFileThreadPool.removeFileMsgBybasechatId(basechatId);
		
	}
	
	public void shutDown() {
		// Running tasks are stopped before the task list is cleared; BQCommunicator.disConnect
		// calls this on disconnect.
		offlineFileThreadPool.stopAllTask();
		offlineFileThreadPool.clearTasks();
	}
	
	public void sleep(OffLineFileMsg att) {
		offlineFileThreadPool.sleep(att);
	}

}
