/*
 * Wraps one blocking TCP connection to a fixed host and port. connect must run first, because
 * write, read and close use the streams it sets up.
 */
package com.ixvitro.bqpublic.socket;

import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketManager {

	private Socket socket;

	private OutputStream os;

	private InputStream is;
	
	private  String serverIp;
	
	
	private  int port;

	public static final int TIME_OUT = 2 * 1000;
	
	public SocketManager(String serverIp,int port){
		this.serverIp=serverIp;
		this.port=port;
	}
	
	public void connect() throws UnknownHostException, IOException {
		socket = new Socket(serverIp, port);
		AndroidUtil.printMessage("serverIp:"+serverIp+" port:"+port);
		// The 2000 ms limit applies to each blocking read, so a silent server makes read throw
		// SocketTimeoutException; a read made of several partial reads can take longer in total.
		socket.setSoTimeout(TIME_OUT);
		os = socket.getOutputStream();
		is = socket.getInputStream();
	}

	public void write(byte[] buffer) throws IOException {
		// Before connect, os is null and write returns without sending anything.
		if (null != os) {
			os.write(buffer);
			os.flush();
		}
	}

	/**
	 * Reads until the buffer is full; throws EOFException if the stream ends first.
	 */
	public void read(byte[] buffer) throws IOException {
		int offset = 0;
		while (offset < buffer.length) {
			// A partial read just moves offset forward. For example, 10 bytes and then 6 bytes
			// fill a 16-byte buffer in two passes.
			int count = is.read(buffer, offset, buffer.length - offset);
			if (count < 0) {
				throw new EOFException();
			}
			offset += count;
		}
	}

	public void close() throws IOException {
		os.close();
		is.close();
		socket.close();

	}

	public OutputStream getOutputStream() {
		return os;
	}

	public InputStream getInputStream() {
		return is;
	}
}
