/*
 * Passes attachment tasks to a download thread pool and fans out progress and file-view updates to
 * registered IFileUpdater listeners. Two lazily created instances exist, from getAttachInstance
 * and getFeedBGInstance, each with its own pool and listener list. Task methods build messages
 * through FileMsgFactory and hand them to the pool. AttachFileMsg calls back into remove, sleep
 * and noticeUpdateFileView as its transfers end.
 */
package com.ixvitro.bqpublic.attach;

import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.server.data.attach.IFileUpdater;
import com.ixvitro.bqpublic.socket.SocketPool;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AttachRecvManage
{
	private static final Logger logger = Logger.getLogger(AttachRecvManage.class);
	public final static String TAG = "AttachRecvManage";

	private AttachDownloadThreadPool pool;
	private static AttachRecvManage attInstance;
	private static AttachRecvManage feedbgInstance; // for background feedback recv

	private List<IFileUpdater> iAttachNoticeList;

	private AttachRecvManage()
	{
		iAttachNoticeList = new ArrayList<IFileUpdater>();
		pool = new AttachDownloadThreadPool();
	}

	/**
	 * Created on the first call and shared after that; AttachFileMsg reports to this instance.
	 */
	public static AttachRecvManage getAttachInstance()
	{
		if (attInstance == null)
		{
			attInstance = new AttachRecvManage();
		}
		return attInstance;

	}

	public static AttachRecvManage getFeedBGInstance()
	{
		if (feedbgInstance == null)
		{
			feedbgInstance = new AttachRecvManage();
		}

		return feedbgInstance;

	}

	public void recv(FileTranslation ft, long senderId, boolean isCommonPic)
	{
		logger.info("recv attach:" + ft);
		AttachFileMsg msg = FileMsgFactory.getInstance().createRecvFileMsg(ft, senderId, isCommonPic);
		pool.receive(msg);
	}
	
	public void remove(AbsFileMsg msg){
		pool.remove(msg);
	}
	
	public void recvSmallPic(FileTranslation ft, long senderId, boolean isCommonPic)
	{
		logger.info("recvSmallPic:" + ft);
		AttachFileMsg msg = FileMsgFactory.getInstance().createSmallPicRecvMsg(ft, senderId, isCommonPic);
		pool.receive(msg);
	}
	
	public void send(FileTranslation ft, String recvIds)
	{
		AbsFileMsg msg = FileMsgFactory.getInstance().createSendFileMsg(ft, recvIds);
		pool.send(msg);
	}

	public void cancel(FileTranslation ft)
	{
		pool.cancel(ft);
	}

	public boolean isInDowning(long ftId, long ftFileId)
	{
		return pool.isPicInDowning(ftId, ftFileId);
	}

	public int getRate(long id)
	{
		return pool.getRate(id);
	}

	public int getSmallPicRate(long id)
	{
		return pool.getSmallPicRate(id);
	}

	public void removeBasechatTask(long basechatId)
	{
		pool.removeFileMsgBybasechatId(basechatId);
	}

	/**
	 * Listeners run in registration order; a listener registered twice is called twice, and
	 * removeINotice drops only one of its entries.
	 */
	public void noticeUpdateFileView(FileTranslation fileTrans)
	{
		for (IFileUpdater inotice : iAttachNoticeList)
		{
			inotice.updateFileView(fileTrans);
		}
	}

	public void removeINotice(IFileUpdater inotice)
	{
		iAttachNoticeList.remove(inotice);
	}

	public void registerINotice(IFileUpdater inotice)
	{
		iAttachNoticeList.add(inotice);
	}

	public void noticeUpdateProgress(long id, int rate, int ftType, boolean isSend, boolean isSmallPic)
	{
		for (IFileUpdater inotice : iAttachNoticeList)
		{
			inotice.updateProgress(id, rate, ftType, isSend, isSmallPic);
		}
	}

	/**
	 * Stops running tasks before clearing the queue, then shuts down the pool returned by
	 * SocketPool.getAttachPool(), which AttachFileMsg also borrows from.
	 */
	public void shutDown() throws IOException
	{
		AndroidUtil.printMessage("shut down AttachRecvManager");
		this.pool.stopAllTask();
		this.pool.clearTasks();

		SocketPool.getAttachPool().shutDownSocketPool();
	}

	/**
	 * Releases the task's socket before requeuing it, so a sleeping task holds no connection.
	 */
	public void sleep(AttachFileMsg msg)
	{
		msg.releaseSocket();
		this.pool.sleep(msg);
	}
}
