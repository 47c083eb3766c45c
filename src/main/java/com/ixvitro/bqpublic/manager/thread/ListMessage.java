/*
 * Holds one outgoing frame as queued for sending: its sequence number, command and encoded bytes.
 */
package com.ixvitro.bqpublic.manager.thread;

public class ListMessage {
	private long mSeqnum;
	/**
	 * Sequence number of the first part of a split send; set only on the later parts, so it stays
	 * 0 for single messages and first parts.
	 */
	private long firstSeq;
	private short mCmd;
	private byte[] datas;

	public ListMessage(long mSeqnum, byte[] datas, short mCmd) {
		super();
		this.mSeqnum = mSeqnum;
		this.datas = datas;
		this.mCmd = mCmd;
	}

	public long getmSeqnum() {
		return this.mSeqnum;
	}

	public void setmSeqnum(long mSeqnum) {
		this.mSeqnum = mSeqnum;
	}

	public byte[] getDatas() {
		return this.datas;
	}

	public void setDatas(byte[] datas) {
		this.datas = datas;
	}

	public long getFirstSeq() {
		return this.firstSeq;
	}

	public void setFirstSeq(long firstSeq) {
		this.firstSeq = firstSeq;
	}

	public short getmCmd() {
		return this.mCmd;
	}

	public void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}

	@Override
	public String toString() {
		return "ListMessage [mSeqnum=" + this.mSeqnum + ", firstSeq="
				+ this.firstSeq + ", mCmd=" + this.mCmd + "]";
	}

}
