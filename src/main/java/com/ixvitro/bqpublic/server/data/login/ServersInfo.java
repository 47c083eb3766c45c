/*
 * Keeps the addresses and ports of the last decoded server list in process-wide static fields that
 * other code reads directly; LoginMessage, for example, sends cityCode from here. convertDataByDp
 * reads the list sequentially from a DataParser and then passes the same parser on to ServiceMode.
 * parse instead reads a raw byte array at fixed offsets and fills fewer fields. Each call
 * overwrites earlier values, and any field a decoder does not touch keeps what a previous call
 * stored. tostring logs the current values.
 */
package com.ixvitro.bqpublic.server.data.login;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.servicemodel.ServiceMode;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;

public class ServersInfo {

	public static final int POS_PROXYTCP = 6;

	public static final int POS_FILETCPLINK = 4;
	public static final int POS_FILEUDPLINK = 5;
	public static final int POS_CITYCODE = 3;
	public static final int POS_QSERVER = 0;
	public static final int POS_FILESERVER = 1;
	public static final int POS_OFFLINEFILESERVER = 2;

	public static final int POS_UPDATESERVER = 7;

	public static final int POS_ATTACHSERVERIP = 8;

	public static int mlen;

	public static int mCmd;

	public static long mSeqNum;

	public static String qServer;

	public static int qServer_port;

	public static String fileServer;

	public static int fileServer_port;

	public static String offlinefileServer;

	public static int offlinefileServer_port;

	public static long cityCode;

	public static int cityCode_port;

	public static String fileUdpLink;

	public static int fileUdpLink_port;

	public static String fileTcpLink;

	public static int fileTcpLink_port;

	public static String ProxyTcp;

	public static int ProxyTcp_port;

	public static String updateServer;

	public static int updateServer_port;

	public static String attachServerIp;

	public static int attachServerPort;

	public short state;

	public static String mServer;
	public static int mServerPort;

	public static String appServer;
	public static int appServerPort;

	public static String proxyServer;
	public static int proxyServerPort;

	public static void convertDataByDp(DataParser dp) {
		// The leading short is read and discarded only to advance the parser.
		dp.parseShortLH();
		mCmd = dp.parseShort();
		mSeqNum = dp.parseLong();
		// Count of server entries that follow; 13 entries are read below whatever this value is.
		long nServer = dp.parseLong();
		// Only this first address is read with parseLongLH; every later address uses parseLong.
		qServer = AndroidUtil.iplongToIp(dp.parseLongLH());
		qServer_port = dp.parseShort();
		fileServer = AndroidUtil.iplongToIp(dp.parseLong());
		fileServer_port = dp.parseShort();
		offlinefileServer = AndroidUtil.iplongToIp(dp.parseLong());
		offlinefileServer_port = dp.parseShort();
		// Kept as a number rather than converted to an address string; its paired port goes to
		// cityCode_port.
		cityCode = dp.parseLong();
		cityCode_port = dp.parseShort();
		fileTcpLink = AndroidUtil.iplongToIp(dp.parseLong());
		fileTcpLink_port = dp.parseShort();
		fileUdpLink = AndroidUtil.iplongToIp(dp.parseLong());
		fileUdpLink_port = dp.parseShort();
		ProxyTcp = AndroidUtil.iplongToIp(dp.parseLong());
		ProxyTcp_port = dp.parseShort();
		// The eighth entry is read and dropped, which keeps the parser aligned for the entries
		// after it.
		dp.parseLong();
		dp.parseShort();
		updateServer = AndroidUtil.iplongToIp(dp.parseLong());
		updateServer_port = dp.parseShort();
		attachServerIp = AndroidUtil.iplongToIp(dp.parseLong());
		attachServerPort = dp.parseShort();
		mServer = AndroidUtil.iplongToIp(dp.parseLong());
		mServerPort = dp.parseShort();
		appServer = AndroidUtil.iplongToIp(dp.parseLong());
		appServerPort = dp.parseShort();
		proxyServer = AndroidUtil.iplongToIp(dp.parseLong());
		proxyServerPort = dp.parseShort();

		// skip the entries of any servers beyond the 13 read above
		if (nServer > 13) {
			// The arithmetic treats each entry as 6 bytes, e.g. nServer 15 advances the offset by
			// 12; with 13 or fewer, nothing is skipped.
			dp.setOffset(dp.getOffset() + ((int) nServer - 13) * 6);
		}
		// Runs after the skip so ServiceMode receives the parser positioned just past the server
		// entries.
		ServiceMode.convertDataByDp(dp);

	}

	/**
	 * Reads big-endian values at fixed positions: addresses in 4-byte slots from offset 8 and
	 * ports in 2-byte slots from offset 408. The array must hold at least 428 bytes, or an
	 * ArrayIndexOutOfBoundsException is thrown. It does not set mServer, appServer, proxyServer or
	 * their ports.
	 */
	public static void parse(byte[] receiveData) {
		mlen = (receiveData[1] & 0xff) | ((receiveData[0] & 0xff) << 8);
		mCmd = (receiveData[3] & 0xff) | ((receiveData[2] & 0xff) << 8);
		// Assembled in int arithmetic before widening, so bytes 80 00 00 01 give -2147483647
		// rather than 2147483649.
		mSeqNum = (receiveData[7] & 0xff) | ((receiveData[6] & 0xff) << 8)
				| ((receiveData[5] & 0xff) << 16)
				| ((receiveData[4] & 0xff) << 24);

		// The 0xffl masks build the value as a long, e.g. bytes 0A 00 00 01 give 167772161 before
		// conversion.
		qServer = DataUtil
				.longToIP((receiveData[11] & 0xffl)
						| ((receiveData[10] & 0xffl) << 8)
						| ((receiveData[9] & 0xffl) << 16)
						| ((receiveData[8] & 0xffl) << 24));
		fileServer = DataUtil.longToIP((receiveData[15] & 0xffl)
				| ((receiveData[14] & 0xffl) << 8)
				| ((receiveData[13] & 0xffl) << 16)
				| ((receiveData[12] & 0xffl) << 24));

		offlinefileServer = DataUtil.longToIP((receiveData[19] & 0xffl)
				| ((receiveData[18] & 0xffl) << 8)
				| ((receiveData[17] & 0xffl) << 16)
				| ((receiveData[16] & 0xffl) << 24));
		// Like mSeqNum, assembled as an int, so a first byte of 0x80 or more yields a negative
		// cityCode.
		cityCode = (receiveData[23] & 0xff)
				| ((receiveData[22] & 0xff) << 8)
				| ((receiveData[21] & 0xff) << 16)
				| ((receiveData[20] & 0xff) << 24);
		fileTcpLink = DataUtil.longToIP((receiveData[27] & 0xffl)
				| ((receiveData[26] & 0xffl) << 8)
				| ((receiveData[25] & 0xffl) << 16)
				| ((receiveData[24] & 0xffl) << 24));
		fileUdpLink = DataUtil.longToIP((receiveData[31] & 0xffl)
				| ((receiveData[30] & 0xffl) << 8)
				| ((receiveData[29] & 0xffl) << 16)
				| ((receiveData[28] & 0xffl) << 24));
		ProxyTcp = DataUtil.longToIP((receiveData[35] & 0xffl)
				| ((receiveData[34] & 0xffl) << 8)
				| ((receiveData[33] & 0xffl) << 16)
				| ((receiveData[32] & 0xffl) << 24));

		// Bytes 36 to 39 are not read; updateServer starts at offset 40.
		updateServer = DataUtil.longToIP((receiveData[43] & 0xffl)
				| ((receiveData[42] & 0xffl) << 8)
				| ((receiveData[41] & 0xffl) << 16)
				| ((receiveData[40] & 0xffl) << 24));
		attachServerIp = DataUtil.longToIP((receiveData[47] & 0xffl)
				| ((receiveData[46] & 0xffl) << 8)
				| ((receiveData[45] & 0xffl) << 16)
				| ((receiveData[44] & 0xffl) << 24));
		// Port slots follow the same order as the address slots, two bytes each, e.g. bytes 1F 90
		// at 408 and 409 give 8080.
		qServer_port = (receiveData[409] & 0xff)
				| ((receiveData[408] & 0xff) << 8);
		fileServer_port = (receiveData[411] & 0xff)
				| ((receiveData[410] & 0xff) << 8);
		offlinefileServer_port = (receiveData[413] & 0xff)
				| ((receiveData[412] & 0xff) << 8);
		cityCode_port = (receiveData[415] & 0xff)
				| ((receiveData[414] & 0xff) << 8);
		fileTcpLink_port = (receiveData[417] & 0xff)
				| ((receiveData[416] & 0xff) << 8);
		fileUdpLink_port = (receiveData[419] & 0xff)
				| ((receiveData[418] & 0xff) << 8);
		ProxyTcp_port = (receiveData[421] & 0xff)
				| ((receiveData[420] & 0xff) << 8);
		// Bytes 422 and 423 are not read, matching the gap at 36 to 39.
		updateServer_port = (receiveData[425] & 0xff)
				| ((receiveData[424] & 0xff) << 8);
		attachServerPort = (receiveData[427] & 0xff)
				| ((receiveData[426] & 0xff) << 8);

	}

	/**
	 * Logs each stored address with its port, then the ServiceMode instance; it only reads the
	 * current state and decodes nothing.
	 */
	public static void tostring() {
		AndroidUtil.printMessage("mlen:" + mlen);
		AndroidUtil.printMessage("mCmd:" + mCmd);
		AndroidUtil.printMessage("qServer" + ":" + qServer + ":"
				+ qServer_port);
		AndroidUtil.printMessage("fileServer" + ":" + fileServer + ":"
				+ fileServer_port);
		AndroidUtil.printMessage("fileServer" + ":" + fileServer + ":"
				+ fileServer_port);
		AndroidUtil.printMessage("offlinefileServer" + ":" + offlinefileServer + ":"
				+ offlinefileServer_port);
		AndroidUtil.printMessage("cityCode" + ":" + cityCode + ":"
				+ cityCode_port);
		AndroidUtil.printMessage("fileTcpLink" + ":" + fileTcpLink + ":"
				+ fileTcpLink_port);
		AndroidUtil.printMessage("fileUdpLink" + ":" + fileUdpLink + ":"
				+ fileUdpLink_port);
		AndroidUtil.printMessage("ProxyTcp" + ":" + ProxyTcp + ":"
				+ ProxyTcp_port);
		AndroidUtil.printMessage("updateServer" + ":" + updateServer + ":"
				+ updateServer_port);
		AndroidUtil.printMessage("attachServer" + ":" + attachServerIp + ":"
				+ attachServerPort);
		AndroidUtil.printMessage("mServer:" + mServer + ":" + mServerPort);
		AndroidUtil.printMessage("appServer:" + appServer + ":" + appServerPort);
		AndroidUtil.printMessage("proxyServer:" + proxyServer + ":"
				+ proxyServerPort);
		AndroidUtil.printMessage("ServiceMode:" + ServiceMode.getInstance());
	}

}
