/*
 * Runs a consumer thread that takes raw received messages from a queue, hands each to subclass
 * handlers, rebuilds messages split across several packets, and matches transaction results to
 * registered callbacks. Producers call putHandlerMessage, which appends to receiveBytes and wakes
 * the run loop; run takes messages in arrival order. The subclass decides through handleSMessage
 * whether a message is consumed directly; otherwise, when isPacketCmd is false, packetMessage
 * gathers parts in mList and the joined message goes to handlePacketMessage. Callbacks added with
 * putCallback are keyed by transaction id and removed when a result matches; clearCallbackList
 * fails all of them.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.manager.thread.data.CallBackTask;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;
import com.ixvitro.bqpublic.manager.thread.data.SMessagePacket;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.ByteDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class HandlerMessageThread extends Thread {

	/**
	 * Queue of raw messages waiting for the run loop; it is also the monitor used for wait and
	 * notify.
	 */
	private List<byte[]> receiveBytes = new ArrayList<byte[]>();
	/**
	 * Parts of the split message being collected; only packetMessage adds to it, and a begin
	 * packet, a type 3 packet or a length error resets it.
	 */
	private List<byte[]> mList = new ArrayList<byte[]>();
	protected Logger logger = Logger.getLogger("");
	protected String tipName = "";
	/**
	 * Pending callbacks, each removed when its transaction id first matches; guarded by its own
	 * monitor.
	 */
	private List<CallBackTask> callbackList = new ArrayList<CallBackTask>();
	private SendMessageList sml;

	public HandlerMessageThread(SendMessageList sml, String tipName) {
		this.sml = sml;
		this.tipName = tipName + "--";
	}

	/**
	 * Fails every pending callback with doSendFailure, then drops queued and partly rebuilt data;
	 * each list is locked separately, one after another.
	 */
	public void clearCallbackList() {

		synchronized (this.callbackList) {
			for (CallBackTask item : this.callbackList) {
				item.getCallback().doSendFailure();
			}
			this.callbackList.clear();
		}
		synchronized (this.receiveBytes) {
			this.receiveBytes.clear();
		}
		synchronized (this.mList) {
			this.mList.clear();
		}
	}

	public void putCallback(CallBackTask ct) {
		synchronized (this.callbackList) {
			this.callbackList.add(ct);
		}
	}

	/**
	 * Finds the first callback with this transaction id, removes it under the lock and runs
	 * handleResult outside the lock; returns false and logs when none matches.
	 */
	private boolean executeCallback(long transId, byte[] data) {

		CallBackTask ret = null;

		synchronized (this.callbackList) {
			for (CallBackTask ct : this.callbackList) {
				if (ct.getTransId() == transId) {
					ret = ct;
					this.callbackList.remove(ct);
					// Leaving the loop right after remove keeps the iterator from being used on
					// the changed list.
					break;
				}
			}
		}

		if (ret != null) {
			ret.getCallback().handleResult(data);
			return true;
		}

		this.logger.error(this.tipName + "cannot find transId callback:"
				+ transId + " callbackList:" + this.callbackList);
		return false;
	}

	/**
	 * Reads the SMessage header from data, then the next long as the transaction id, and passes
	 * the whole data to the matching callback.
	 */
	protected void handleTransResult(byte[] data) throws Exception {

		long transId = 0;

		try {
			DataParser dp = new DataParser(data);
			SMessage smessage = new SMessage();
			smessage.fromBytes(dp);
			transId = dp.parseLong();

			boolean b = this.executeCallback(transId, data);

			// On a miss, SendMessageList is asked to report the current send as successful and the
			// lookup is tried once more; a second miss only logs.
			if (!b) {
				this.sml.callCurrentSendSuccess(true);
				this.executeCallback(transId, data);
			}

		} catch (Exception e) {

			CallBackTask ret = null;

			this.logger.error(this.tipName + "callback handle error..."
					+ AndroidUtil.dumpThrowable(e));

			synchronized (this.callbackList) {
				// If parsing failed before the id was read, transId is still 0 and every pending
				// callback is dropped without a failure call.
				if (transId == 0) {
					this.callbackList.clear();
				}
				for (CallBackTask ct : this.callbackList) {
					if (ct.getTransId() == transId) {
						ret = ct;
						this.callbackList.remove(ct);
						break;
					}
				}
			}
			if (ret != null) {
				this.logger.error(this.tipName + "doSendFailure...");
				ret.getCallback().doSendFailure();
			}

			// Rethrown so the caller also sees the failure.
			throw e;
		}
	}

	/**
	 * Same steps as handleTransResult, except that the header is read as an SMessagePacket before
	 * the transaction id.
	 */
	protected void handleTransSendPacketResult(byte[] data) throws Exception {

		long transId = 0;

		try {
			DataParser dp = new DataParser(data);
			SMessagePacket smp = new SMessagePacket();
			smp.fromBytes(dp);
			transId = dp.parseLong();

			boolean b = this.executeCallback(transId, data);

			if (!b) {
				this.sml.callCurrentSendSuccess(true);
				this.executeCallback(transId, data);
			}

		} catch (Exception e) {

			CallBackTask ret = null;

			this.logger.error(this.tipName + "callback handle error..."
					+ AndroidUtil.dumpThrowable(e));

			synchronized (this.callbackList) {
				if (transId == 0) {
					this.callbackList.clear();
				}
				for (CallBackTask ct : this.callbackList) {
					if (ct.getTransId() == transId) {
						ret = ct;
						this.callbackList.remove(ct);
						break;
					}
				}
			}
			if (ret != null) {
				this.logger.error(this.tipName + "doSendFailure...");
				ret.getCallback().doSendFailure();
			}

			throw e;
		}
	}

	/**
	 * Called from other threads; notify wakes the run loop if it waits on an empty queue.
	 */
	public void putHandlerMessage(byte[] buffers) {
		synchronized (this.receiveBytes) {
			this.receiveBytes.add(buffers);
			this.receiveBytes.notify();
		}
	}

	public void run() {

		while (true) {
			byte[] dataEvent;

			synchronized (this.receiveBytes) {
				// The while loop re-checks emptiness after each wake-up, and an interrupt is only
				// logged, so the thread keeps waiting.
				while (this.receiveBytes.isEmpty()) {
					try {
						this.receiveBytes.wait();
					} catch (InterruptedException e) {
						this.logger.info(this.tipName
								+ "HandlerMessageThread is InterruptedException");
					}
				}

				// Removed under the lock but handled outside it, so producers are not blocked
				// while a message is processed.
				dataEvent = this.receiveBytes.remove(0);
			}

			SMessage lastMessage = ByteDataUtil.tranToSMessage(dataEvent);
			short mCmd = lastMessage.mCmd;
			try {
				// handleSMessage gets the first chance; only if it returns false does the message
				// go on to the split-message path.
				boolean isHandled = handleSMessage(mCmd, dataEvent);
				if (!isHandled) {
					if (!isPacketCmd(mCmd)) {
						byte[] result = packetMessage(dataEvent);
						if (result != null) {
							if (!handlePacketMessage(mCmd, result)) {
								this.logger.info(this.tipName
										+ "message not handled..."
										+ lastMessage);
							}
						}
					} else {
						this.logger.info(this.tipName
								+ "HandlerPacket mcmd not in cmdmap:" + mCmd);
					}
				}
			} catch (Exception e) {
				// Handler exceptions are logged and the loop continues with the next message.
				this.logger.error(this.tipName + "handleServerMessage error..."
						+ AndroidUtil.dumpThrowable(e));
			}
		}
	}

	/**
	 * Collects the packets of a split message and joins their bodies behind
	 * a 16-byte header once the end packet arrives.
	 * 
	 * @param datas
	 *            the received packet
	 * @return the complete message, or null while more packets are expected
	 */
	private byte[] packetMessage(byte[] datas) {
		SMessagePacket smessagePacket = new SMessagePacket();
		smessagePacket = ByteDataUtil.tranToSMessagePacket(datas);
		// A type 3 packet is returned unchanged and any partly collected parts are dropped.
		if (smessagePacket.mType == 3) {
			this.mList.clear();
			if (smessagePacket.mCmd == 77)
				;
			return datas;
		}
		if ((smessagePacket.mType & ByteDataUtil.MESSAGEPACKET_TYPE_BEGIN) != 0) {
			this.mList.clear();
		}
		// The first two bytes, big-endian, give the declared packet length; e.g. 0x00 0x40 gives
		// 64. It must cover the 16-byte header and fit in the received array, and only that many
		// bytes are kept.
		int ret = ((datas[0] & 0xFF) << 8) | (datas[1] & 0xFF);
		if (ret < 16 || ret > datas.length) {
			this.logger.error(this.tipName + "invalid packet length:" + ret
					+ " received:" + datas.length);
			this.mList.clear();
			return null;
		}
		byte[] newMessage = new byte[ret];
		System.arraycopy(datas, 0, newMessage, 0, ret);
		AndroidUtil.printMessage("mseqnum:" + smessagePacket.mSeqNum);
		this.mList.add(newMessage);
		if (smessagePacket.mCmd == 77)
			;
		// On the end packet the body lengths in bytes 14 and 15 of each part are summed; e.g.
		// parts with bodies of 100 and 50 give 150, plus 16 for the header, 166.
		if ((smessagePacket.mType & ByteDataUtil.MESSAGEPACKET_TYPE_END) != 0) {
			int len = 0;
			for (byte[] temp : this.mList) {
				int m = ((temp[14] & 0xFF) << 8) | (temp[15] & 0xFF);
				if (m > temp.length - 16) {
					this.logger.error(this.tipName + "invalid packet data length:"
							+ m + " packet:" + temp.length);
					this.mList.clear();
					return null;
				}
				len += m;
			}
			len += 16;
			byte[] smessage = new byte[len];
			// The header comes from the end packet, then its first bytes are overwritten with the
			// bytes of ByteDataUtil.toHL2(len).
			System.arraycopy(datas, 0, smessage, 0, 16);
			byte[] mLen = ByteDataUtil.toHL2(len);
			for (int i = 0; i < mLen.length; i++) {
				smessage[i] = mLen[i];
			}
			int descPos = 16;
			// Bodies are copied in arrival order, each right after the previous one.
			for (byte[] temp : this.mList) {
				int dataLen = ((temp[14] & 0xFF) << 8) | (temp[15] & 0xFF);
				System.arraycopy(temp, 16, smessage, descPos,
						dataLen);
				descPos += dataLen;
			}
			datas = smessage;
		} else
			datas = null;
		return datas;
	}

	/**
	 * Gets a rebuilt message; returning false makes run log it as not handled.
	 */
	protected abstract boolean handlePacketMessage(short mCmd,
			byte[] dataEvent) throws Exception;

	/**
	 * Sees every dequeued message first; returning true ends its processing.
	 */
	protected abstract boolean handleSMessage(short mCmd, byte[] dataEvent)
			throws Exception;

	/**
	 * When this returns false, run passes the message to packetMessage; when true, an unhandled
	 * message is only logged.
	 */
	protected abstract boolean isPacketCmd(short mCmd);

}
