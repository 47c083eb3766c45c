/*
 * Base for one attachment transfer in either direction. A send task is built from a
 * comma-separated receiver list; a receive task starts rate at the size of any partial local file
 * so the transfer resumes from there. send() and recv() call the subclass's initStream() to set is
 * and os, then sendFile() or recvFile(), which copy in 32 KB chunks through sendSocketData or
 * writeSocketData, advancing rate in bytes and reporting percentages through AttachRecvManage.
 * isStop, isExcuting, startTime, sleepTime and lastSleepTime are the state the thread pool reads
 * to stop, deduplicate and retry tasks.
 */
package com.ixvitro.bqpublic.attach;

import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.util.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbsFileMsg {

	/***
	 * 原始图片
	 * */
	public static final short ATTACH_TYPE_PIC_ORIGINAL = 1;
	/***
	 * 缩略图
	 * */
	public static final short ATTACH_TYPE_PIC_THUMBNAIL = 2;
	public static final short ATTACH_TYPE_AUDIO = 3;
	public static final short ATTACH_TYPE_VIDIO = 4;
	public static final short ATTACH_TYPE_FEED_PIC_ORIGINAL = 7;
	public static final short ATTACH_TYPE_FEED_BG_ORIGINAL = 8;
	public static final short ATTACH_TYPE_MJIA_COMMON_DATA = 9;// 普通的日志
	public static final short ATTACH_TYPE_MJIA_VISITOR_DATA = 10;// 访客的日志,含回复内容(含访客回复的日志)

	/**
	 * 32768 bytes, the largest amount read and written per loop pass.
	 */
	public static final int CACHE_SIZE = 1024 * 32;

	public FileTranslation ft;
	/**
	 * rate counts bytes already transferred; realRate is the last percentage reported.
	 */
	public long rate = 0;
	public long senderId;
	public long toCount;
	public int realRate;
	/**
	 * 逗号分割的列表
	 */
	public String recvIds;

	protected InputStream is;
	protected OutputStream os;

	protected boolean isStop = false;
	protected boolean isRecv;
	protected boolean isExcuting;
	protected long startTime = System.currentTimeMillis();
	/**
	 * The pool's checker subtracts 5000 ms from sleepTime per pass; lastSleepTime is the base for
	 * the next wait once it runs out.
	 */
	protected int sleepTime = 5000;
	protected int lastSleepTime = 5000;

	public static final String TAG = "AbsFileMsg";
	protected boolean isCommonPic = false;
	protected boolean isSmallPic = false;

	public AbsFileMsg(FileTranslation ft, long senderId, String recvIds) {
		this.ft = ft;
		this.senderId = senderId;
		this.rate = 0;
		this.realRate = 3;
		this.recvIds = recvIds;

		// An empty string gives zero receivers; otherwise StringUtil counts the entries of the
		// split array.
		if (recvIds.length() < 1)
			toCount = 0l;
		else {
			String[] recvs = recvIds.split(",");
			toCount = StringUtil.getSplitStrArrayLen(recvs);
		}

		this.isRecv = false;
	}

	public AbsFileMsg(FileTranslation ft, long toId, boolean isCommonPic , boolean isSmallPic) {
		this.ft = ft;
		// In a receive task senderId holds toId, the other party's id.
		this.senderId = toId;// 不能与发送混用
		this.isCommonPic = isCommonPic;
		this.isSmallPic = isSmallPic;
		initRate();
		this.isRecv = true;

	}

	public void recv() throws IOException {
		initStream();
		recvFile();
	}

	protected void initRate() {
		File file = new File(ft.filePath);
		// An existing partial file sets rate to its length and realRate to its share of ft.size,
		// e.g. 51200 of 102400 bytes gives 50; with no file both stay 0.
		if (file != null && file.exists()) {
			rate = file.length();
			realRate = (int) (rate * 100L / ft.size);
		}
	}

	public boolean isSmallPic() {
		// The base always reports false and ignores the isSmallPic field.
		return false;
	}

	protected void updateProgress(long ftId, int rate, int type, boolean isSend, boolean isSmallPic) {
		
		// The int rate parameter, a percentage, shadows the byte-count field; the ftId and type
		// arguments are not used, ft.id and ft.type are read instead.
		AttachRecvManage.getAttachInstance().noticeUpdateProgress(ft.id, rate,
				Integer.parseInt(ft.type), isSend, isSmallPic);
	}

	/**
	 * Reads a whole reply into buf, however its bytes arrive; an early end of stream throws.
	 */
	protected void readFully(byte[] buf) throws IOException {
		new DataInputStream(is).readFully(buf);
	}

	// 返回true表示下载完成，否则表示中断
	protected boolean writeSocketData(OutputStream output, long size)
			throws IOException {

		byte[] buf = new byte[CACHE_SIZE];

		// The 0 percent report is sent only when starting from the first byte; a resumed transfer
		// skips it.
		if (rate == 0)
			updateProgress(ft.id, 0, Integer.parseInt(ft.type), false, isSmallPic);

		while (rate < size) {

			if (isStop)
				return false;

			// Each chunk is the smaller of CACHE_SIZE and the bytes left, e.g. 40000 left gives
			// 32768 and then 7232.
			long temp = (size - rate > CACHE_SIZE) ? CACHE_SIZE
					: (size - rate);
			temp = is.read(buf, 0, (int) temp);
			if (temp == -1)
				break;
			rate += temp;
			output.write(buf, 0, (int) temp);
			output.flush();

			// Integer percentage, raised to at least 3 and reported only when it grows, e.g.
			// 327680 of 1000000 bytes gives 32.
			int tempRate = (int) (rate * 100L / size);
			if (tempRate <= 3)
				tempRate = 3;
			if (tempRate > realRate) {
				realRate = tempRate;

				updateProgress(ft.id, realRate, Integer.parseInt(ft.type), false, isSmallPic);
			}
		}

		return true;
	}

	protected boolean sendSocketData(InputStream input) throws IOException {

		byte[] buf = new byte[CACHE_SIZE];
		// Skipping the bytes already sent lets a retried send continue at the same offset in the
		// source.
		input.skip(rate);

		if (rate == 0)
			updateProgress(ft.id, 0, Integer.parseInt(ft.type), true, isSmallPic);

		while (rate < ft.size) {

			if (isStop)
				return false;

			long temp = (ft.size - rate > CACHE_SIZE) ? CACHE_SIZE
					: (ft.size - rate);
			temp = input.read(buf, 0, (int) temp);
			if (temp == -1)
				break;
			rate += temp;
			// Writes to the os field that initStream must have set, not to a parameter.
			os.write(buf, 0, (int) temp);
			os.flush();

			int tempRate = (int) (rate * 100L / ft.size);
			if (tempRate <= 3)
				tempRate = 3;
			if (tempRate > realRate) {
				realRate = tempRate;
				updateProgress(ft.id, realRate, Integer.parseInt(ft.type), true, isSmallPic);
			}
		}

		return true;
	}

	public void send() throws IOException {
		initStream();
		sendFile();
	}

	public abstract void initStream() throws IOException;

	public abstract void recvFile() throws IOException;

	public abstract void sendFile();

	public boolean isStop() {
		return isStop;
	}

	public boolean isExcuting() {
		return isExcuting;
	}

	public void setExcuting(boolean isExcuting) {
		this.isExcuting = isExcuting;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * Returns true once the countdown reaches zero and reloads it: lastSleepTime plus 10000 ms, or
	 * lastSleepTime alone above 300000. With the defaults the first retry waits 5 s and later
	 * waits are 15000 ms.
	 */
	public boolean isSleepEnough() {

		if (sleepTime <= 0) {
			sleepTime = lastSleepTime > 300000 ? lastSleepTime
					: lastSleepTime + 10000;
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "AbsFileMsg [ft=" + ft + ", rate=" + rate + ", senderId=" + senderId + ", recvIds=" + recvIds
				+ ", toCount=" + toCount + ", realRate=" + realRate + ", is=" + is + ", os=" + os + ", isStop="
				+ isStop + ", startTime=" + startTime + ", sleepTime=" + sleepTime + ", lastSleepTime="
				+ lastSleepTime + ", isSend=" + isRecv + ", isExcuting=" + isExcuting + "]";
	}

}
