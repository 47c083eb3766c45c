/*
 * Ties one Communicator to a send thread, a receive thread and a handler thread, and is the entry
 * point for queuing outgoing messages. Each put method checks the connection, has SendThread stamp
 * sequence number and session id into the message, encodes it and queues it with any callback.
 * RecvThread reports back through receiveMessage, removeMessage and setSidMessage; disConnect
 * pauses receiving, empties the send queue and fails the handler's callbacks, and reConnect
 * resumes receiving.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.callback.IMessageCallBack;
import com.ixvitro.bqpublic.manager.thread.data.CallBackTask;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.PacketMessage;
import com.ixvitro.bqpublic.manager.thread.data.SMessageCmd;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;
import com.ixvitro.bqpublic.manager.thread.data.TransMessage;
import com.ixvitro.bqpublic.manager.thread.data.TransSendPacket;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class SendMessageList {

	public static final short TYPE_BQ = 0;
	public static final short TYPE_FEED = 1;
	public static final short TYPE_MAIL = 2;

	private static SendMessageList sml = null;

	public static boolean isReLogin = false;

	protected String tipName = "";

	private Communicator comm;

	private SendThread st;

	private RecvThread rt;

	private HandlerMessageThread handler;

	private Logger logger = Logger.getLogger("");

	/**
	 * For TYPE_BQ the communicator and the three threads are created, then started; the handler is
	 * started only if not already alive.
	 */
	private SendMessageList(short type) {
		switch (type) {
		case TYPE_BQ:
			this.tipName = "Qserver--";
			logger.info(this.tipName + "init SendMessageList...");
			this.comm = Communicator.getBQInstance();
			this.handler = new BQHandlerMessageThread(this);
			this.rt = new RecvThread(this, this.comm, "Qserver");
			this.st = new SendThread(this.comm, this, "Qserver");
			break;
		default:
			break;
		}

		this.rt.start();
		this.st.start();
		if (!this.handler.isAlive()) {
			this.handler.start();
		}
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static SendMessageList getBQInstance() {

		if (SendMessageList.sml == null) {
			sml = new SendMessageList(TYPE_BQ);
		}

		return sml;
	}

	/**
	 * When the communicator is not connected, fires doSendFailure on a non-null callback and
	 * returns false, so nothing is queued.
	 */
	private boolean canSend(IMessageCallBack callback) {

		if (!this.comm.isConnected()) {
			logger.warn(this.tipName + "cannot send...");
			if (callback != null) {
				callback.doSendFailure();
			}
			return false;
		}
		return true;
	}

	public void receiveMessage(byte[] buffers) {
		this.handler.putHandlerMessage(buffers);
	}

	public void putTransMessage(TransMessage message) throws IOException {
		if (this.canSend(message.getmCallback())) {
			// Sequence number and session id are set before getByte, so the encoded bytes carry
			// them.
			this.st.setMessageSeqAndSessionId(message);
			byte[] buffers = message.getByte();
			ListMessage lm = new ListMessage(message.getmSeqNum(), buffers,
					message.getmCmd());
			this.st.putMessage(lm);
			if (message.getmCallback() != null) {
				// The callback is keyed by the message's own sequence number; firstSeq stays 0 for
				// a single message because ListMessage never sets it here.
				this.st.putCallback(new CallBackTask(message.getmSeqNum(), message
						.getmCmd(), message.transId, message.getmCallback()));
			}

		}

	}

	public void putMessage(Message message) throws IOException {

		if (this.canSend(message.getmCallback())) {
			this.st.setMessageSeqAndSessionId(message);
			byte[] buffers = message.getByte();
			ListMessage lm = new ListMessage(message.getmSeqNum(), buffers,
					message.getmCmd());
			this.st.putMessage(lm);
			if (message.getmCallback() != null) {
				this.st.putCallback(new CallBackTask(message.getmSeqNum(), message
						.getmCmd(), message.getmCallback()));
			}

		}
	}

	/**
	 * The first part's sequence number keys one callback for the whole send, and each later part
	 * records it as firstSeq.
	 */
	public void putMessage(SendPacket datas) throws IOException {
		if (this.canSend(datas.getmCallback())) {
			List<PacketMessage> pMessages = datas.getPacketMessages();
			int size = pMessages.size();
			// An empty part list queues nothing and calls no callback.
			if (size > 0) {
				PacketMessage firstPm = pMessages.get(0);
				this.st.setMessageSeqAndSessionId(firstPm);
				long firstSeq = firstPm.getmSeqNum();
				// The callback is registered before the first part is queued, and here even when
				// the send's callback is null.
				this.st.putCallback(new CallBackTask(firstSeq, datas.getmCmd(),
						datas.getmCallback()));
				this.st.putMessage(new ListMessage(firstPm.getmSeqNum(),
						firstPm.getByte(), firstPm.getmCmd()));
				for (int i = 1; i < size; i++) {
					PacketMessage pm = pMessages.get(i);
					this.st.setMessageSeqAndSessionId(pm);
					byte[] buffers = pm.getByte();
					ListMessage lm = new ListMessage(pm.getmSeqNum(), buffers,
							pm.getmCmd());
					lm.setFirstSeq(firstSeq);
					this.st.putMessage(lm);
				}
			}

		}

	}

	public CallBackTask callCurrentSendSuccess(boolean flag) {
		return this.st.callCurrentSuccess();
	}

	/**
	 * Same as putMessage(SendPacket), with the transaction id added to the callback task.
	 */
	public void putTransMessage(TransSendPacket datas) throws IOException {
		if (this.canSend(datas.getmCallback())) {
			List<PacketMessage> pMessages = datas.getPacketMessages();
			int size = pMessages.size();
			if (size > 0) {
				PacketMessage firstPm = pMessages.get(0);
				this.st.setMessageSeqAndSessionId(firstPm);
				long firstSeq = firstPm.getmSeqNum();
				this.st.putCallback(new CallBackTask(firstSeq, datas.getmCmd(),
						datas.transId, datas.getmCallback()));
				this.st.putMessage(new ListMessage(firstPm.getmSeqNum(),
						firstPm.getByte(), firstPm.getmCmd()));
				for (int i = 1; i < size; i++) {
					PacketMessage pm = pMessages.get(i);
					this.st.setMessageSeqAndSessionId(pm);
					byte[] buffers = pm.getByte();
					ListMessage lm = new ListMessage(pm.getmSeqNum(), buffers,
							pm.getmCmd());
					lm.setFirstSeq(firstSeq);
					this.st.putMessage(lm);
				}
			}

		}

	}

	/**
	 * Removes the message with the given sequence number from the sending
	 * list.
	 * 
	 * @param mSeqNum
	 *            the m seq num
	 */
	public void removeMessage(long mSeqNum) {
		this.st.removeSendingMessage(mSeqNum);
	}

	/**
	 * Forwards the reply frame's sequence number and bytes to SendThread.
	 */
	public void setSidMessage(long mSeqNum, byte[] datas) {
		this.st.removeSidSendingMessage(mSeqNum, datas);
	}

	/**
	 * Registers a callback with the result handler thread.
	 * 
	 * @param ct
	 *            the ct
	 */
	public void putResultHandleCallback(CallBackTask ct) {
		this.handler.putCallback(ct);
	}

	/**
	 * Receiving is paused first, then the connection closes, the send queue is emptied and every
	 * pending result callback fails.
	 */
	public void disConnect() {
		logger.info(this.tipName + "wait rec threads.....");
		this.rt.waitRecv();
		this.comm.disConnect();
		this.st.clearMessage();
		this.handler.clearCallbackList();
	}

	public void reConnect() {
		logger.info(this.tipName + "notify rec send threads.....");
		this.rt.notifyRecv();
	}

	public void sendHeartBeat() {

		// A heartbeat is queued only when nothing else waits to be sent.
		if (this.st.isEmpty()) {
			SMessageCmd smc = new SMessageCmd(this.comm.getHeartCmd(), 0L);
			smc.setmSessionID(this.comm.getmSessionId());
			// The security value comes from the communicator, derived from the frame's own
			// sequence number.
			smc.setmSecuritySeq(this.comm.getmSecurityCode(smc.getmSeqNum()));
			try {
				ListMessage lm = new ListMessage(smc.getmSeqNum(),
						smc.getByte(), smc.getmCmd());
				this.st.putMessage(lm);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public boolean isConnected() {

		return this.comm.isConnected();
	}

}
