/*
 * Process-wide static state shared by the app: server endpoints, login and location fields, screen
 * size, cached loaders and scrawl data, all read and written directly from elsewhere. init must
 * run with a context before the loaders, mBitmapModel or mTitleNames are used, and
 * applicationContext must be set before getIp, getCompanyName or the screen-size fallbacks reach
 * the system services. emptyData resets per-session state, and clearAll also wipes loader caches
 * and a directory on the SD card. Two counters hand out increasing numbers under synchronized
 * blocks.
 */
package com.ixvitro.bqpublic.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Display;
import android.view.WindowManager;

import com.ixvitro.bqpublic.activity.scrawl.DrawPath;
import com.ixvitro.bqpublic.bitmap.BitmapModel;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.cache.PicChatCache;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.httpUtil.AsyncAudioLoader;
import com.ixvitro.bqpublic.httpUtil.AsyncImageLoader;
import com.ixvitro.bqpublic.manager.thread.Communicator;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class GlobalData {
	public static String UPDATE_HOST = "192.168.148.73"; // 更新地址
	public static int UPDATE_HOST_PORT = 8080; // 更新端口
	public static String[] mTitleNames; // 聊天工具栏标题
	public static boolean isUpdating = false; // 是否正在升级
	public static String Q_SERVER_IP = ""; // qserver
	public static int Q_SERVER_PORT; // qserver port
	public static boolean isReload = false; // 是否重启软件
	public static Integer[] mIcons = new Integer[] { 2, 3, 5, 7, 4, -1, -1,
			-1 };
	public static boolean isShowCustomFace = false;
	public static boolean isUseBackCamera = false;
	public static int screenWidth; // screen width
	public static int screenHeight; // screen height
	public static BitmapModel mBitmapModel;
	public static String photoImgPath = "";
	public static String ver = "";

	public static String WEB_VERSION = "1.2";

	private static Integer loginTime = 0;
	public static int IS_ACCOUNT_ONLINE = 2;// 登陆状态：0：正常，1：网络错误，2：初始状态
	public static final int VERSION = 16;
	public static String mScrawlBgPath;

	public static Context applicationContext = null; // 应用程序上下文
	public static AsyncImageLoader asyncImageLoader; // 异步下载图片

	public static int PIC_TEXT_MESSAGE_MARGIN = 40;// 图文留白宽度

	public static boolean isDebug = true;
	public static int SCREEN_OFF_TIMEOUT = 0;// 锁屏等待时间
	public static String USERNAME = "0@0";
	public static String PASSWORD = "";
	public static String baseUrl = "";

	public static String server_url = "";
	public static String QROUTE_SERVER_IP = "";
	public static String QROUTE_SERVER_PORT = "";

	public static AsyncAudioLoader asyncAudioLoader;
	public static List<DrawPath> mDrawPaths;
	public static boolean isHandlerGallery;

	/* 初始先后台分配是-1 */
	public static long vchat_user_id = -1;
	private static long visitor_id = -1;

	public static String longitude = "";// 经度
	public static String latitude = "";// 纬度
	public static String detailLocation = "";// 具体位置
	public static String province = "";
	public static String city = "";

	public static Integer offlineServerSeqNum = 1;// 用户断线离开时，从服务器拉的聊天信息顺序

	/**
	 * Reads the current display size in pixels, builds the image, audio and bitmap helpers, and
	 * fills the toolbar titles: five localized strings followed by three empty slots.
	 */
	public static void init(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		// Replaces the dip value with its pixel equivalent, so every later read of
		// PIC_TEXT_MESSAGE_MARGIN sees pixels.
		PIC_TEXT_MESSAGE_MARGIN = AndroidUtil.dip2px(context,
				PIC_TEXT_MESSAGE_MARGIN);
		asyncImageLoader = new AsyncImageLoader();
		asyncAudioLoader = new AsyncAudioLoader();
		mBitmapModel = new BitmapModel(context);
		mTitleNames = new String[] { context.getString(R.string.chat_tool_photo),
				context.getString(R.string.chat_tool_take_photo),
				context.getString(R.string.chat_tool_video),
				context.getString(R.string.chat_tool_scrawl), context.getString(R.string.chat_tool_file), "", "", "" };
	}

	/**
	 * Post-increment returns the current value before bumping it, so the first call yields 1, the
	 * next 2, and so on.
	 */
	public static int getOfflineServerSeqNum() {
		synchronized (offlineServerSeqNum) {
			return offlineServerSeqNum++;
		}
	}

	/**
	 * Only state 0 counts as online; both the network-error state 1 and the initial state 2 report
	 * false.
	 */
	public static boolean isOnline() {
		return IS_ACCOUNT_ONLINE == 0;
	}

	/**
	 * Prefers the persisted setting whenever it is non-empty; otherwise it returns the last value
	 * parsed, or -1 if none was ever parsed. A non-numeric setting makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public static long getVisitorId() {

		String sys_visitor_id = SystemSetting.getInstance().visitor_id;
		if (sys_visitor_id != null && !sys_visitor_id.equals("")) {
			visitor_id = Long.valueOf(sys_visitor_id);
		}

		return visitor_id;
	}

	public static String getCompanyName() {
		return applicationContext.getResources().getString(R.string.app_name);
	}

	/**
	 * Returns the Wi-Fi IPv4 address as a long, or 0 if the lookup throws.
	 */
	public static long getIp() {
		WifiManager wifiManager = (WifiManager) applicationContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip;
		long ip_long = 0;
		try {
			// The int from WifiInfo holds the lowest byte as the first octet, so the bytes are
			// emitted low to high. getByName on a literal does no DNS lookup, and its toString
			// starts with "/", which substring(1) strips.
			ip = InetAddress
					.getByName(
							String.format("%d.%d.%d.%d", (ipAddress & 0xff),
									(ipAddress >> 8 & 0xff),
									(ipAddress >> 16 & 0xff),
									(ipAddress >> 24 & 0xff))).toString()
					.substring(1);

			ip_long = DataUtil.ipToLong(ip);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return ip_long;
	}

	/**
	 * Clears per-session data: the server IP, the drawing paths and background, the communicator
	 * session id, and the picture and bitmap caches. Null checks let it run before init.
	 */
	public static void emptyData() {

		Q_SERVER_IP = "";

		if (mDrawPaths != null) {
			mDrawPaths.clear();
			mDrawPaths = null;
		}
		mScrawlBgPath = null;
		Communicator.getBQInstance().setmSessionId(0L);

		PicChatCache.clearCache();
		if (asyncImageLoader != null) {
			asyncImageLoader.clearCache();
		}

		if (mBitmapModel != null) {
			mBitmapModel.destory();
		}

		BitmapUtil.clearMap();
	}

	/**
	 * Same post-increment scheme as getOfflineServerSeqNum, but starting from 0.
	 */
	public static int getLoginTime() {
		synchronized (loginTime) {
			return loginTime++;
		}
	}

	/**
	 * Heights are kept in portrait terms, so a landscape height is the portrait width.
	 */
	public static int getScreenHeight(boolean islandscape) {

		if (islandscape) {
			return getScreenWidth(false);
		}

		// Lookup order is the in-memory field, then the persisted setting, then the display; 0
		// means not yet known at each step.
		if (screenHeight != 0)
			return screenHeight;
		screenHeight = SystemSetting.getInstance().getGlobalScreenHeight();
		if (screenHeight != 0)
			return screenHeight;
		WindowManager manager = (WindowManager) applicationContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// Taking the larger side makes the result orientation-independent: a 1280x720 or 720x1280
		// display both give 1280.
		screenHeight = Math.max(width, height);

		// save global
		SystemSetting.getInstance().setGlobalScreenHeight(screenHeight);
		return screenHeight;
	}

	public static int getScreenWidth(boolean islandscape) {
		if (islandscape) {
			return getScreenHeight(false);
		}

		if (screenWidth != 0)
			return screenWidth;
		screenWidth = SystemSetting.getInstance().getGlobalScreenWidth();
		if (screenWidth != 0)
			return screenWidth;
		WindowManager manager = (WindowManager) applicationContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// The smaller side is the portrait width, for example 720 for a 1280x720 display; it is
		// saved so later calls skip the display query.
		screenWidth = Math.min(width, height);

		// save global
		SystemSetting.getInstance().setGlobalScreenWidth(screenWidth);
		return screenWidth;
	}

	/**
	 * Unlike emptyData, it dereferences both loaders directly, so init must already have created
	 * them.
	 */
	public static void clearAll() {
		asyncAudioLoader.clearAll();
		asyncImageLoader.clearAll();

		if (FileUtil.isSDCardMounted()) {
			FileUtil.deleteDirectory(FileUtil.getBQPUBLICSDcardPath()
					+ File.separator + "other");
		}
	}

}
