/*
 * Opens one pooled TCP connection in its constructor, waiting up to SocketPool.SOCKET_TIME_OUT for
 * the connect. It also carries the busy, release-time and login fields that SocketPool reads and
 * sets.
 */
package com.ixvitro.bqpublic.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketUnit {
	// socket编号计数

	public static int i = 0;

	private String serverAdd;

	private int serverPort;

	public int id;

	public Socket socket;

	// 是否正被占用
	public boolean isBusy;

	// 释放时间
	public long releaseTime;

	
	public boolean isLogined;
	
	public SocketUnit(String serverAdd, int serverPort) throws IOException {
		super();
		this.serverAdd = serverAdd;
		this.serverPort = serverPort;
		// Ids come from the shared counter i, so the first unit gets 0, the next 1, and so on.
		id = i++;
		init();
	}

	protected void init() throws IOException, UnknownHostException {
		socket = new Socket();
		// 设置连接超时
		InetSocketAddress isa = new InetSocketAddress(serverAdd, serverPort);
		socket.connect(isa, SocketPool.SOCKET_TIME_OUT);
	}

	@Override
	public String toString() {
		return "SocketUnit [id=" + id + ", socket=" + socket + ", isBusy=" + isBusy + ", releaseTime=" + releaseTime + ", isLogined=" + isLogined + "]";
	}


}
