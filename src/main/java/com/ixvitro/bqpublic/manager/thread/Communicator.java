/*
 * UDP client for one server: init opens the socket and resolves the address, then sendData and the
 * receiveData variants exchange datagrams with it. It holds the session id, a synchronized
 * sequence counter and a security code that masks each sequence number. It uses these to build the
 * 12-byte empty-command packet. getBQInstance lazily creates the single BQCommunicator, and
 * subclasses supply the command codes and the disconnect and relogin steps.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.manager.thread.data.SMessage;
import com.ixvitro.bqpublic.util.ByteDataUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public abstract class Communicator {
	
	/**
	 * Shared by every getBQInstance caller; assigned once and never replaced.
	 */
	private static Communicator communicator;
	private static final Logger logger = Logger.getLogger("");
	
	private DatagramSocket g_socket = null;
	private InetAddress g_serverAddress = null;// 服务器IP
	private int port;
	// 连接是否建立
	private boolean isConnected = false;
	public long mSessionId = 0;
	// 序列号，允许反复
	private Long mSeq = 1L;
	
	/**
	 * Reset to 0 whenever a new session id is set.
	 */
	private Long lastSeq;
	
	// 安全码
	private long mSecurityCode;

	protected String tipName="";
	
	public static Communicator getBQInstance(){
		if(communicator == null){
			communicator = new BQCommunicator();
			communicator.tipName="Qserver--";
		}
		return communicator;
	}
	
	protected Communicator() {
		
	}
	
	public void init(String serverIp, int port) {
		try {
			g_socket = new DatagramSocket();
			// A timeout of 0 makes receive block until a datagram arrives.
			g_socket.setSoTimeout(0);
			g_serverAddress = InetAddress.getByName(serverIp);
			this.port = port;
		} catch (SocketException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	
	public long getmSeq() {
		// Returns the current value and then increments it, so calls after resetSeq yield 1, 2, 3.
		// The lock on this also guards resetSeq.
		synchronized (this) {
			return mSeq++;
		}
	}
	
	/**
	 * 重连登录时清空从1开始
	 */
	public void resetSeq() {
		synchronized (this) {
			mSeq = 1L;
		}
	}

	public Long getLastSeq() {
		return lastSeq;
	}

	public void setLastSeq(Long lastSeq) {
		this.lastSeq = lastSeq;
	}

	public void setmSessionId(long mSessionId) {
		this.mSessionId = mSessionId;
		lastSeq = 0L;
	}

	public long getmSessionId() {
		return mSessionId;
	}
	
	public byte[] receiveData() throws Exception {
		// 接收了数据包
		final int MAX_DATA_LENGTH = 1416;
		// The whole 1416-byte buffer is returned whatever the datagram length, so bytes past a
		// short packet stay 0 and a longer datagram is cut to 1416 bytes.
		byte[] bufReceive = new byte[MAX_DATA_LENGTH];
		DatagramPacket packetReceive = new DatagramPacket(bufReceive,
				bufReceive.length);

		// 实现阻塞

		g_socket.receive(packetReceive);

		return bufReceive;
	}

	public byte[] receiveData(int timeOutTime) throws IOException {
		// 接收了数据包
		final int MAX_DATA_LENGTH = 1416;
		byte[] bufReceive = new byte[MAX_DATA_LENGTH];
		DatagramPacket packetReceive = new DatagramPacket(bufReceive,
				bufReceive.length);
		// When the timeout passes, receive throws SocketTimeoutException; the finally block
		// restores 0 so later untimed calls block again.
		g_socket.setSoTimeout(timeOutTime);
		// 实现阻塞
		try {
			g_socket.receive(packetReceive);
		} finally {
			g_socket.setSoTimeout(0);
		}
		return bufReceive;
	}
	
	public void sendData(byte[] buf) throws Exception {
		DatagramPacket packetSend = new DatagramPacket(buf, buf.length,
				g_serverAddress, port);

		g_socket.send(packetSend);
	}
	
	public void sendCmd_None(long mSeqNum) throws Exception {
		SMessage msg = new SMessage();
		// Length 12 matches the header-only packet built by fromSMessge2Byte.
		msg.mLen = 12;
		msg.mCmd = getNoneCmd();
		msg.mSeqNum = mSeqNum;
		msg.mSessionID = mSessionId;
		byte[] sendPacket = fromSMessge2Byte(msg);
		logger.info(tipName+"send none :"+msg);
		sendData(sendPacket);
	}

	public void close() {
		if (g_socket != null) {
			g_socket.close();
			// Nulled, so init must run again before any further send or receive.
			g_socket = null;
		}
		isConnected = false;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	
	/**
	 * 序列号与安全码异或
	 * 
	 * @param seq
	 * @return
	 */
	public long getmSecurityCode(long seq) {
		// XOR with the same code undoes the mask: code 10 and seq 3 give 9, and 10 ^ 9 gives 3
		// back.
		return mSecurityCode ^ seq;
	}

	public void setmSecurityCode(long mSecurityCode) {
		this.mSecurityCode = mSecurityCode;
	}
	
	/**
	 * Writes length, command, masked sequence and session id at offsets 0, 2, 4 and 8 of the
	 * buffer.
	 */
	private byte[] fromSMessge2Byte(SMessage sMessage) {
		byte[] retByte = new byte[12];
		byte[] temp = null;
		temp = ByteDataUtil.toHL2(sMessage.mLen);
		System.arraycopy(temp, 0, retByte, 0, temp.length);
		temp = ByteDataUtil.toHL2(sMessage.mCmd);
		System.arraycopy(temp, 0, retByte, 2, temp.length);
		temp = ByteDataUtil.toHL2(getmSecurityCode(sMessage.mSeqNum));
		System.arraycopy(temp, 0, retByte, 4, temp.length);
		temp = ByteDataUtil.toHL2(sMessage.mSessionID);
		System.arraycopy(temp, 0, retByte, 8, temp.length);
		return retByte;
	}
	
	public abstract short getMaxCmd();
	
	public abstract short getHeartCmd();
	
	public abstract short getLoginCmd();
	
	public abstract short getLogoutCmd();
	
	public abstract short getNoneCmd();
	
	public abstract void relogin();
	
	public abstract void disConnect();

}
