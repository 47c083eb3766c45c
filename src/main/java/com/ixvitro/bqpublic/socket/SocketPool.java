/*
 * Pools up to SOCKET_COUNT connections to the attach server named in ServersInfo. getSocket hands
 * out an idle unit or opens a new one, and waits on condition while five units are busy.
 * restoreSocket marks a unit idle again, and releaseSocket closes it and removes it. A background
 * thread sweeps the list every ten seconds, dropping expired idle units and closed busy ones and
 * signalling waiters.
 */
package com.ixvitro.bqpublic.socket;

import com.ixvitro.bqpublic.server.data.login.ServersInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class SocketPool {

	public class CheckSocketPoolThread extends Thread {

		private boolean flag = true;

		public static final long MAX_SLEEP_TIME = 10000L;

		@Override
		public void run() {
			super.run();
			while (flag) {
				lock.lock();

				try {
					for (int i = 0; i < sockets.size(); i++) {
						SocketUnit su = sockets.get(i);
						if (!su.isBusy) {
							// An idle unit expires when more than 10 s have passed since
							// restoreSocket stamped releaseTime. Because the sweep also sleeps 10
							// s, an idle unit lasts from about 10 to 20 s.
							if (System.currentTimeMillis() - su.releaseTime > MAX_SLEEP_TIME) {
								su.socket.close();
								su.isLogined=false;
								sockets.remove(su);
								condition.signal();
							}
						}else if(su.socket == null||su.socket.isClosed()){
							su.socket = null;
							sockets.remove(su);
							condition.signal();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					lock.unlock();
				}

				try {
					// The thread sleeps after unlocking, so getSocket and the release methods are
					// not blocked during the wait.
					Thread.sleep(MAX_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stopCheckThread() {
			// The loop checks the flag only after each sleep, so the thread can end up to ten
			// seconds after this call.
			this.flag = false;
		}

	}

	public static final int SOCKET_COUNT = 5;

	public static final int SOCKET_TIME_OUT = 10 * 1000;

	private static final Logger logger = Logger.getLogger("");

	private List<SocketUnit> sockets;

	private Lock lock;

	private Condition condition;

	private CheckSocketPoolThread checkThread;

	private static SocketPool attachPool;

	/**
	 * Creates the shared attach-server pool on the first call; creating it also starts its check
	 * thread.
	 */
	public static SocketPool getAttachPool() {
		if (attachPool == null) {
			attachPool = new SocketPool();
		}
		return attachPool;
	}

	public SocketPool() {

		sockets = new ArrayList<SocketUnit>(SOCKET_COUNT);
		lock = new ReentrantLock();
		condition = lock.newCondition();
		checkThread = new CheckSocketPoolThread();
		checkThread.start();

	}

	// 获取已有的socket，没有即创建新的socket，失败时返回null
	public SocketUnit getSocket() throws UnknownHostException, IOException {
		lock.lock();

		try {
			SocketUnit su = null;
			while (true) {
				for (int i = 0; i < sockets.size(); i++) {
					su = sockets.get(i);
					if (!su.isBusy) {
						// An idle unit whose socket is gone is removed, and the break skips later
						// units in this pass, so a new connection is opened below if there is
						// room.
						if (su.socket == null || su.socket.isClosed()) {
							sockets.remove(su);
							break;
						}
						su.isBusy = true;
						logger.info("getExistSocket:" + su);
						return su;
					}
				}

				// The connection is opened while the lock is held, so other callers can wait up to
				// SOCKET_TIME_OUT (10 s) for a slow connect.
				if (sockets.size() < SOCKET_COUNT) {
					try{
						su=new SocketUnit(ServersInfo.attachServerIp,ServersInfo.attachServerPort);
					}catch(Exception e){
						e.printStackTrace();
						// The outer catch takes this rethrown exception, so a failed connect makes
						// getSocket return null rather than throw.
						throw e;
					}
					sockets.add(su);
					su.isBusy = true;
					logger.info("getNewSocket:" + su);
					return su;
				}

				// 到现阶段，证明连接池已满，等待
				condition.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			lock.unlock();

		}
		// Reached only after an exception was caught, including an interrupted await.
		return null;
	}

	public void restoreSocket(SocketUnit socketUnit) {
		if (socketUnit == null) {
			return;
		}
		// Units not in the list, such as ones already released or swept, are ignored.
		if (!sockets.contains(socketUnit)) {
			return;
		}
		lock.lock();
		try {
			// Stamping releaseTime starts the idle-expiry clock that the check thread compares
			// against.
			socketUnit.isBusy = false;
			socketUnit.releaseTime = System.currentTimeMillis();
			condition.signal();
		} finally {
			lock.unlock();
		}

	}
	

	// 关闭socket并将其移出连接池
	public void releaseSocket(SocketUnit socketUnit) {
		if (socketUnit == null) {
			return;
		}
		if (!sockets.contains(socketUnit)) {
			return;
		}
		lock.lock();

		try {
			socketUnit.isBusy = false;
			socketUnit.releaseTime = System.currentTimeMillis();
			try {
				socketUnit.socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socketUnit.isLogined=false;
			sockets.remove(socketUnit);
			condition.signal();
		} finally {
			lock.unlock();
		}
	}

	public void shutDownSocketPool() throws IOException {
		synchronized (sockets) {
			for (SocketUnit su : sockets) {
				if (!su.socket.isClosed())
					su.socket.close();
			}
			sockets.clear();
		}
		checkThread.stopCheckThread();
	}
}
