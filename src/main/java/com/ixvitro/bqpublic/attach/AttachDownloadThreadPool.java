/*
 * Runs attachment transfers on two fixed pools of five threads, one for sending and one for
 * receiving. Tasks are kept in attList keyed by ft.id, so a repeated request reuses the queued
 * task. A transfer that throws IOException goes into failList through sleep(); CheckFailureThread
 * waits on failList and, every 5 s, counts down each task's sleepTime. It resubmits a task through
 * send or receive once isSleepEnough() is true, or drops it from both lists two hours after the
 * task's startTime. getRate and getSmallPicRate read progress from attList, while stop, cancel and
 * stopAllTask set isStop, which the copy loops check before each chunk.
 */
package com.ixvitro.bqpublic.attach;

import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class AttachDownloadThreadPool {
	public static final String TAG = "AttachDownloadThreadPool";
	private static final Logger logger = Logger.getLogger(AttachDownloadThreadPool.class);

	private Vector<AbsFileMsg> attList;// 下载的附件列表，用于作线程池超时任务处理
	private Vector<AbsFileMsg> failList;// 失败任务缓存，保持固定时间间隔，超过2小时作丢弃处理
	private ExecutorService recvExecutorService;
	private ExecutorService sendExecutorService;
	private CheckFailureThread checkThread;

	private static final int MAX_THREAD_COUNT = 5;

	/**
	 * 7,200,000 ms, the age past which a failed task is dropped instead of retried.
	 */
	public static final int MAX_SLEEP_TIME = 2 * 60 * 60 * 1000;

	public AttachDownloadThreadPool() {
		attList = new Vector<AbsFileMsg>();
		failList = new Vector<AbsFileMsg>();
		sendExecutorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
		recvExecutorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
		checkThread = new CheckFailureThread();
		// Each pool instance starts one checker thread that loops for the life of the process.
		checkThread.start();
	}

	public void send(final AbsFileMsg msg) {
		AbsFileMsg afm = getFileMsgByFtId(msg.ft.id);
		if (afm == null)
			add(msg);
		else {
			afm.setStop(false);
		}
		sendExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				// The lookup is repeated at run time because the task may have been cancelled
				// between submit and run; if it is gone, msg itself is sent.
				AbsFileMsg afm = getFileMsgByFtId(msg.ft.id);
				try {
					if (afm != null && !afm.isStop()) {// 本地下载优先
						// tryStartSend lets only one pool thread run a given queued task; a second
						// submission for the same task finds it executing and does nothing.
						if (tryStartSend(afm)) {
							try {
								afm.send();
							} finally {
								afm.setExcuting(false);
							}
						}
					} else if (!msg.isStop())
						msg.send();
				} catch (IOException e) {
					e.printStackTrace();
					// The retry targets the queued instance when one exists, so its progress and
					// stop state carry over.
					if (afm != null)
						sleep(afm);
					else
						sleep(msg);
				}
			}
		});
	}

	/**
	 * 接收附件文件
	 * 
	 * @param msg
	 */
	public void receive(final AbsFileMsg msg) {

		AbsFileMsg afm = getFileMsgByFtId(msg.ft.id);
		if (afm == null)
			add(msg);
		else {
			logger.warn("task exists...");

			// The check is on the queued afm, not on the new msg.
			if (afm.isExcuting()) // 当前任务存在线程中正在执行任务
				return;

			// A queued but idle task is un-stopped and submitted again instead of adding a
			// duplicate.
			afm.setStop(false);
		}

		recvExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				AbsFileMsg afm = getFileMsgByFtId(msg.ft.id);
				try {

					if (afm != null && !afm.isStop())// 本地下载优先

						if (!containsFailTask(afm) && !msg.isExcuting()) {
							logger.info("execute recv task:" + afm);
							msg.setExcuting(true);
							afm.recv();
						} else
							logger.info("task have been in failist or is excuting...");
					else if (!msg.isStop())
						msg.recv();
				} catch (IOException e) {
					e.printStackTrace();
					logger.info(AndroidUtil.dumpThrowable(e));
					if (afm != null)
						sleep(afm);
					else
						sleep(msg);
				} finally {
					// Clears msg's flag on every exit, including when the task was skipped.
					msg.setExcuting(false);// set to false
				}
			}
		});
	}

	/**
	 * 根据 ft id 停止下载任务
	 * 
	 * @param ftId
	 */
	public void stop(long ftId) {
		AbsFileMsg msg = getFileMsgByFtId(ftId);
		if (msg != null)
			msg.setStop(true);
	}

	/**
	 * 取消下载，并从下载列表移除
	 * 
	 * @param ft
	 */
	public void cancel(FileTranslation ft) {
		AbsFileMsg msg = getFileMsgByFt(ft);
		if (msg != null) {
			msg.setStop(true);
			remove(msg);
		}
	}

	public void remove(AbsFileMsg att) {
		attList.remove(att);
	}

	public void add(AbsFileMsg att) {
		attList.add(att);
	}

	/**
	 * True only when a task with this ftId has the same fileid; a task with the same ftId but
	 * another fileid is stopped and removed, and false is returned.
	 */
	public boolean isPicInDowning(long ftId, long fileId) {

		synchronized (attList) {
			AbsFileMsg removeItem = null;
			for (AbsFileMsg msg : attList) {
				if (msg.ft.id == ftId)// 按发送带过来的id值判断
				{
					if (msg.ft.fileid == fileId)
						return true;
					else {
						msg.setStop(true);
						removeItem = msg;
						break;
					}
				}
			}
			if (removeItem != null)
				attList.remove(removeItem);
			return false;
		}
	}

	/**
	 * The sign encodes the stop state and the magnitude is at least 3, so 0 means no task: stopped
	 * at 40 gives -40, running at 1 gives 3.
	 */
	public int getRate(long ftId) {
		synchronized (attList) {
			for (AbsFileMsg msg : attList) {
				if (msg.ft.id == ftId && !msg.isSmallPic()) {
					if (msg.isStop())
						return 0 - (msg.realRate > 3 ? msg.realRate : 3);
					else
						return msg.realRate > 3 ? msg.realRate : 3;
				}
			}
			return 0;
		}
	}

	public int getSmallPicRate(long id) {
		synchronized (attList) {
			for (AbsFileMsg msg : attList) {
				if (msg.ft.id == id && msg.isSmallPic()) {
					if (msg.isStop())
						return 0 - (msg.realRate > 3 ? msg.realRate : 3);
					else
						return msg.realRate > 3 ? msg.realRate : 3;
				}
			}
			return 0;
		}
	}

	/**
	 * 将附件加入失败任务到缓存列表
	 * 
	 * @param msg
	 */
	public void sleep(AbsFileMsg msg) {
		logger.info("sleep task:" + msg);
		synchronized (failList) {
			// Deduplicates by ft.id; notify wakes the checker if it is blocked in failList.wait().
			if (!containsFailTask(msg)) {
				failList.add(msg);
				failList.notify();
			}
		}
	}

	private boolean containsFailTask(AbsFileMsg msg) {
		for (AbsFileMsg m : failList)
			if (m.ft.id == msg.ft.id)
				return true;
		return false;
	}

	private boolean tryStartSend(AbsFileMsg m) {
		// Locking the task makes the check-and-set atomic, so two pool threads cannot both start
		// it.
		synchronized (m) {
			if (m.isExcuting())
				return false;
			m.setExcuting(true);
			return true;
		}
	}

	/**
	 * 停止下载所有任务
	 */
	public void stopAllTask() {
		synchronized (attList) {
			for (AbsFileMsg msg : attList)
				msg.setStop(true);
		}
	}

	/**
	 * 清除所有任务，包括失败任务列表
	 */
	public void clearTasks() {
		// Only empties the lists; isStop is not set, so copies already running continue.
		attList.clear();
		failList.clear();
	}

	private AbsFileMsg getFileMsgByFtId(long ftId) {
		synchronized (attList) {
			for (AbsFileMsg msg : attList) {
				if (msg.ft.id == ftId) {
					return msg;
				}
			}

			return null;
		}
	}

	/**
	 * 移除属于指定会话记录的下载任务和失败任务
	 * 
	 * @param bcId
	 */
	public void removeFileMsgBybasechatId(long bcId) {
		synchronized (attList) {
			// After a removal, i and size are both decremented so the element that shifts into
			// slot i is still checked.
			for (int i = 0, size = attList.size(); i < size; i++) {
				AbsFileMsg msg = attList.get(i);
				if (msg.ft.baseChatId == bcId) {
					msg.setStop(true);
					attList.remove(msg);
					i--;
					size--;
					AttachRecvManage.getAttachInstance().noticeUpdateFileView(msg.ft);
				}
			}
		}
		synchronized (failList) {
			for (int i = 0, size = failList.size(); i < size; i++) {
				AbsFileMsg msg = failList.get(i);
				if (msg.ft.baseChatId == bcId) {
					failList.remove(msg);
					i--;
					size--;
				}
			}
		}
	}

	/**
	 * 根据ft文件列表找到下载队列中的对象
	 * 
	 * @param ft
	 * @return
	 */
	private AbsFileMsg getFileMsgByFt(FileTranslation ft) {
		synchronized (attList) {
			for (AbsFileMsg msg : attList) {
				// A match needs both the id and the type, so tasks sharing an id but of another
				// type are left alone.
				if (msg.ft.id == ft.id && ft.type.equals(msg.ft.type)) {
					return msg;
				}
			}

			return null;
		}
	}

	/**
	 * doBackground检查线程 - 间隔检测5秒钟，2小时过期，失败5秒重新处理任务
	 * 
	 *
	 */
	private class CheckFailureThread extends Thread {

		private static final int CHECK_INTEVAL_TIME = 1000 * 5;

		@Override
		public void run() {
			while (true) {
				synchronized (failList) {
					// Looping on isEmpty guards against spurious wakeups; wait() releases the lock
					// so sleep() can add tasks. Interrupts are ignored.
					while (failList.isEmpty()) {
						try {
							failList.wait();
						} catch (InterruptedException e) {
						}
					}
				}

				try {
					// Sleeping outside the lock keeps callers of sleep() from blocking for the
					// whole interval.
					Thread.sleep(CHECK_INTEVAL_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				synchronized (failList) {
					long currentTime = System.currentTimeMillis();
					for (int i = 0, size = failList.size(); i < size; i++) {

						AbsFileMsg msg = failList.get(i);
						// Age is measured from startTime, set when the task object was created,
						// not from the time of the failure.
						if (currentTime - msg.startTime > MAX_SLEEP_TIME) {// 超时任务处理
							logger.info("task has over time(failure)..." + msg);

							failList.remove(msg);
							synchronized (attList) {
								attList.remove(msg);
								i--;
								size--;
							}
						} else {// 正常任务重新执行

							// With the defaults, 5000 - 5000 = 0, so a new failure is retried on
							// the first pass.
							msg.sleepTime -= CHECK_INTEVAL_TIME;
							if (msg.isSleepEnough()) {

								logger.info("task has sleep enough(execute)..." + msg);

								// isRecv, set by the constructor used, chooses which pool retries
								// the task.
								if (msg.isRecv)
									receive(msg);
								else
									send(msg);

								// The task is taken out of failList only after being resubmitted;
								// the index is adjusted as in the removal branch.
								failList.remove(msg);
								i--;
								size--;
							}
						}
					}
				}
			}
		}
	}
}
