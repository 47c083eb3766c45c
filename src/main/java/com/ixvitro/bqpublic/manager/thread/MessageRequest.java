/*
 * Carries one queued request: either encoded bytes with their command, or a callback task, with
 * type telling which is filled.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.manager.thread.data.CallBackTask;

public class MessageRequest {
	private byte[] buffers;
	private short mCmd;
	private short type = 0;// 0代表message,1代表CallBackTask
	private CallBackTask task;

	/**
	 * Builds a type 0 request; task stays null.
	 */
	public MessageRequest(byte[] buffers, short mCmd) {
		super();
		this.mCmd = mCmd;
		this.buffers = buffers;
	}

	/**
	 * Builds a type 1 request; buffers stay null and mCmd stays 0.
	 */
	public MessageRequest(CallBackTask task) {
		super();
		this.type = 1;
		this.task = task;
	}

	public byte[] getBuffers() {
		return this.buffers;
	}

	public void setBuffers(byte[] buffers) {
		this.buffers = buffers;
	}

	public short getmCmd() {
		return this.mCmd;
	}

	public void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}

	@Override
	public String toString() {
		return "MessageRequest [mCmd=" + this.mCmd + "]";
	}

	public short getType() {
		return this.type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public CallBackTask getTask() {
		return this.task;
	}

	public void setTask(CallBackTask task) {
		this.task = task;
	}

}
