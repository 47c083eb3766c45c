/*
 * Runs the receive loop: it reads one frame at a time from the Communicator, sorts it by command
 * and sequence number, and hands data frames to SendMessageList for the handler thread. Receiving
 * is paused with waitRecv and resumed with notifyRecv; a receive error calls
 * SendMessageList.disConnect, which pauses this loop.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.common.CommandConstant;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.ByteDataUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class RecvThread extends Thread {

	private static final Logger logger = Logger.getLogger("");

	private AtomicBoolean isRecv = new AtomicBoolean(true);

	protected Communicator comm;

	protected SendMessageList sml;

	protected String tipName = "";

	public RecvThread(SendMessageList sml, Communicator comm, String tipName) {
		super();
		this.sml = sml;
		this.comm = comm;
		this.tipName = tipName + "--";
	}

	@Override
	public void run() {

		for (;;) {
			// When paused, the thread waits once on isRecv and then tries to receive again.
			synchronized (this.isRecv) {
				if (!this.isRecv.get()) {
					try {
						this.isRecv.wait();
					} catch (InterruptedException e) {
						logger.error(this.tipName
								+ AndroidUtil.dumpThrowable(e));
					}
				}
			}

			try {

				byte[] datas = this.comm.receiveData();

				executeReceive(datas);

			} catch (Exception e) {
				logger.error(this.tipName + AndroidUtil.dumpThrowable(e));
				this.sml.disConnect();
			}
		}
	}

	protected void executeReceive(byte[] datas) {

		SMessage lastMessage = ByteDataUtil.tranToSMessage(datas);

		short mCmd = lastMessage.mCmd;
		logger.info(this.tipName + "time:" + new Date() + "get:" + lastMessage);

		// None, heart and CMDS_NONE_SID frames go to the sending side through SendMessageList, not
		// to the handler.
		if ((mCmd != this.comm.getNoneCmd())
				&& (mCmd != this.comm.getHeartCmd()) && (mCmd != CommandConstant.CMDS_NONE_SID)) {

			if ((mCmd == CommandConstant.CMDS_SESSION_NOT_EXIST)) {
				logger.info(this.tipName + "session not exist:relogin");
				this.comm.relogin();
			} else {

				try {
					// The reply is sent before the range and order checks, so frames dropped below
					// are still answered.
					this.comm.sendCmd_None(lastMessage.mSeqNum);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (mCmd >= this.comm.getMaxCmd()) {
					logger.info(this.tipName + "over max mcmd:" + mCmd);
					return;
				}

				// Frames at or below the last stored sequence are dropped unless they are logout;
				// e.g. with lastSeq 10 a frame with sequence 10 is dropped and one with 11 moves
				// lastSeq to 11.
				if (lastMessage.getmSeqNum() <= this.comm.getLastSeq()) {
					if (mCmd != this.comm.getLogoutCmd()) {
						logger.info(this.tipName + "seqNum:"
								+ lastMessage.getmSeqNum() + " lastSeqnum:"
								+ this.comm.getLastSeq());
						return;
					}
				} else {
					// 登出消息也不保存版本
					if ((mCmd != this.comm.getLogoutCmd())
							&& (mCmd != this.comm.getLoginCmd())) {
						this.comm.setLastSeq(lastMessage.getmSeqNum());
					}
				}

				this.sml.receiveMessage(datas);
			}
		} else if (mCmd != CommandConstant.CMDS_NONE_SID) {
			this.sml.removeMessage(lastMessage.mSeqNum);
		} else {
			this.sml.setSidMessage(lastMessage.mSeqNum, datas);
		}
	}

	public void notifyRecv() {
		synchronized (this.isRecv) {
			this.isRecv.set(true);
			this.isRecv.notify();
		}
	}

	/**
	 * Only clears the flag; a receiveData call already running is not cut short, and the loop
	 * pauses on its next pass.
	 */
	public void waitRecv() {
		synchronized (this.isRecv) {
			this.isRecv.set(false);
		}
	}
}
