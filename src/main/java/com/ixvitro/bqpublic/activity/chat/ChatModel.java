/*
 * Holds the state behind the chat window and connects the database, the server notices and the UI
 * Handler. It loads recent Chat rows into chatList, turns each server or file-transfer notice into
 * a Handler Message tagged with a GlobalConstant code, and queues messages written before login in
 * mBaseChatMessages and mChats. On loginSucc it deletes the queued rows and resends the queued
 * messages through the activity; on loginFail it reports each queued chat as failed. Construction
 * registers this instance as the static iMsgNotice and with AttachRecvManage, and it starts an
 * AMap location request that ends at the first fix or after 12 seconds. destroy must be called to
 * undo the registration and stop location.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.iupdate.IMsgNotice;
import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.cache.PicChatCache;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.FileTranslationDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.qs.data.BaseChatMessageFactory;
import com.ixvitro.bqpublic.server.data.attach.IFileUpdater;
import com.ixvitro.bqpublic.server.data.chat.SendInputingChatMessage;
import com.ixvitro.bqpublic.server.data.chat.SendLocationChatMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ChatModel implements IMsgNotice, IFileUpdater, AMapLocationListener, Runnable {

	
	private Logger logger = Logger.getLogger(ChatModel.class);
	
	/**
	 * Page size for both the first load from ChatDB and each later loadMoreMessage query.
	 */
	public static final int LOAD_MORE_COUNT = 10;

	protected BqPublicActivity activity; // 进入聊天窗口的activity.
	
	protected Handler handler;
	
	protected int currentMsgCount;
	
	/**
	 * Set to the most recently constructed model and set back to null by removeINotice, so a
	 * second model replaces the first one's registration.
	 */
	public static IMsgNotice iMsgNotice;
	
	/**
	 * Becomes true after loadData even when the query threw; in that case chatList was cleared and
	 * stays empty.
	 */
	public boolean hasLoadChat = false;
	
	/**
	 * Messages the window shows. Most accessors lock on the list itself. The time of the chat at
	 * index 0 is the bound that loadMoreLocalMsg passes to findMoreChat.
	 */
	protected List<Chat> chatList = new ArrayList<Chat>();
	
	/**
	 * Paired with mChats: addBaseChatMessage appends to both together, so index i here belongs
	 * with index i there. clearSendQueryBeforeLogin empties both lists together.
	 */
	protected List<BaseChatMessage> mBaseChatMessages = new ArrayList<BaseChatMessage>();
	
	protected List<Chat> mChats = new ArrayList<Chat>();
	
	public static final int SEND_INPUT_TINT_TIME = 1000; // 1秒后发送正在输入提示
	/**
	 * Time of the last typing notice sent, in milliseconds; sendInputingMessage uses it to limit
	 * how often notices go out.
	 */
	public long lastSendInputTintTime = 0;
	
	/**
	 * Stays null until the first fix; run() reads it to decide whether the 12-second timeout
	 * should stop location.
	 */
	private AMapLocation aMapLocation;
	private LocationManagerProxy aMapLocManager = null;
	
	public ChatModel(BqPublicActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		// Registers for notices before location starts. location() posts to handler, so handler
		// must not be null.
		registerINotice();
		location();
	}

	private void registerINotice() {
		iMsgNotice = this;
		AttachRecvManage.getAttachInstance().registerINotice(this);
	}
	
	private void removeINotice() {
		iMsgNotice = null;
		AttachRecvManage.getAttachInstance().removeINotice(this);
	}
	
	public void destroy() {
		// After this, the static iMsgNotice is null until another model is constructed.
		removeINotice();
		stopLocation();
		
		chatList.clear();
		mChats.clear();
		mBaseChatMessages.clear();
	}
	
	/**
	 * 从数据库加载消息
	 */
	public void loadData() {
		ChatDB chatDB = new ChatDB();
		List<Chat> scs = new ArrayList<Chat>();
		chatDB.beginTransaction();
		try {
			// If this throws, scs keeps its empty list and the locked replacement below clears
			// chatList.
			scs = chatDB.getChatList(LOAD_MORE_COUNT);
			chatDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			chatDB.endTransaction();
		}
		// Replaces the contents under the list's lock, so readers that also lock it never see a
		// half-filled list.
		synchronized(chatList) {
			chatList.clear();
			chatList.addAll(scs);
		}
		hasLoadChat = true;
	}
	
	public void loadMoreMessage() {
		logger.info("loadMoreMessage...");
		// With no loaded chat there is no index-0 time to pass as the bound.
		if (chatList.size() < 1) {
			return;
		}
		
		// The database query runs off the calling thread; its result reaches the UI only through
		// the Handler.
		new Thread(){
			public void run() {
				loadMoreLocalMsg();
			}
		}.start();
	}
	
	private void loadMoreLocalMsg() {
		ChatDB chatDB = new ChatDB();
		// Results are not merged into chatList here. Whatever handles CHAT_LOAD_MORE_MSG receives
		// the list in msg.obj.
		List<Chat> scs = chatDB.findMoreChat(chatList.get(0).time, LOAD_MORE_COUNT);
		Message msg = handler.obtainMessage();
		msg.what = GlobalConstant.CHAT_LOAD_MORE_MSG;
		msg.obj = scs;
		msg.sendToTarget();
	}
	
	/*******************************创建消息对象*******************************************/
	public Chat createChatMessage(short chatType, short type) {
		Chat chat = new Chat();
		chat.chatType = chatType;
		chat.type = type;
		// Stamped with the local clock; getSendFileBaseChatMessage instead adds
		// ChatMessageManager.timeInterver.
		chat.time = System.currentTimeMillis();
		return chat;
	}
	
	public SingleChat createChatMessage() {
		SingleChat sc = new SingleChat();
		sc.sender = GlobalData.getVisitorId();
		// Belongs to the current visitor and starts with state true; noticeMsgSendState later
		// overwrites state from the server's copy.
		sc.state = true;
		sc.style = "";
		return sc;
	}
	
	public FileTranslation prepareFileTransaction(String filePath, int ftType) {
		File f = new File(filePath);
		FileTranslation ft = new FileTranslation();
		// Stored as a decimal string; loginSucc compares this string against "1", "5" and "2".
		ft.type = "" + ftType;
		ft.filePath = filePath;
		// File.length gives 0 for a path that does not exist, so a missing file yields size 0
		// rather than an error.
		ft.size = f.length();
		ft.name = f.getName();
		// Seconds, not milliseconds: a clock value of 1234567 ms gives fileid 1234.
		ft.fileid = System.currentTimeMillis() / 1000;
		return ft;
	}
	
	public String getFileRecvIds() {
		return "" + GlobalData.vchat_user_id;
	}
	
	public BaseChatMessage getBaseChatMessage(String message) {
		long visitorId = GlobalData.vchat_user_id;
		BaseChatMessage bc = BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(
				1, 1, visitorId, message);
		return bc;
	}
	/**
	 * Returns null when the factory throws IOException, while getRecordBaseChatMessage lets the
	 * same exception reach its caller.
	 */
	public BaseChatMessage getPicBaseChatMessage(long fileId, String filePath) {
		long visitorId = GlobalData.vchat_user_id;
		BaseChatMessage bc = null;
		try {
			bc = BaseChatMessageFactory.getInstance().createFileSingleBaseChatMessage(
					1, 1, 
					visitorId, fileId, filePath, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bc;
	}
	
	public BaseChatMessage getRecordBaseChatMessage(long fileId, String fileUrl) throws IOException {
		long visitorId = GlobalData.vchat_user_id;
		BaseChatMessage bc = BaseChatMessageFactory.getInstance().createFileSingleBaseChatMessage(
				1, 1, 
				visitorId, fileId, fileUrl, 2);
		return bc;
	}
	
	public BaseChatMessage getSendFileBaseChatMessage(FileTranslation ft) {
		List<FileTranslation> files = new ArrayList<FileTranslation>();
		files.add(ft);
		// Wraps the single FileTranslation in a list. The content comes from getRecordContent with
		// ft.fileid, and the timestamp is the local clock plus ChatMessageManager.timeInterver.
		BaseChatMessage base = new BaseChatMessage(
				1, 
				1,
				(int)GlobalData.getVisitorId(),
				"" + GlobalData.vchat_user_id,
				1,
				BaseChatMessage.getRecordContent(ft.fileid, 4),
				files,
				System.currentTimeMillis() + ChatMessageManager.timeInterver,
				false, 
				(int)GlobalData.vchat_user_id, 0, "", 0, 0);
		return base;
	}
	
	public Chat getChatById(long baseChatId) {
		// Linear scan under the list lock; returns the first chat whose id matches, or null when
		// none does.
		synchronized(chatList) {
			for (Chat c : chatList) {
				if (c.id == baseChatId) {
					return c;
				}
			}
		}
		return null;
	}
	
	public List<Chat> getChatList() {
		// Returns the live list, not a copy, so callers that iterate it should lock on it as this
		// class does.
		return chatList;
	}
	
	/**
	 * 添加聊天消息并更新聊天图片
	 * @param chat
	 */
	public void addChatMessage(Chat chat) {
		synchronized(chatList) {
			chatList.add(chat);
		}
		if (chat != null) {
			// Picture chats also go into PicChatCache: type 3 always does, and type 6 does only
			// when its SingleChat reports isPic().
			if (chat.type == 3) {
				PicChatCache.updateSinglePicChatList(chat);
			} else if (chat.type == 6) {
				SingleChat sChat = chat.singleChat;
				if (sChat != null) {
					if (sChat.isPic()) {
						PicChatCache.updateSinglePicChatList(chat);
					}
				}
			}
		}
	}
	
	public List<BaseChatMessage> getBaseChatMessages() {
		return mBaseChatMessages;
	}
	
	public void addBaseChatMessage(BaseChatMessage mbcm, Chat chat) {
		// Skips a chat whose id is already queued, so the two parallel lists never get a duplicate
		// entry.
		if(getPosByChatId((int)chat.id) < 0) {
			synchronized(mBaseChatMessages) {
				mBaseChatMessages.add(mbcm);
			}
			synchronized(mChats) {
				mChats.add(chat);
			}
		}
	}

	/**
	 * Returns the chat's index in mChats, or -1. Because of the pairing, the same index also finds
	 * its BaseChatMessage.
	 */
	public int getPosByChatId(int chatId) {
		int listSize = mChats.size();
		for (int i = 0; i < listSize; i++) {
			if (mChats.get(i).id == chatId) {
				return i;
			}
		}
		return -1;
	}
	
	/*************************发送消息至服务器*****************************************/
	
	public void sendInputingMessage(String content) {
		// Content must not be null. Whitespace-only content goes out at once; other content is
		// sent at most once per SEND_INPUT_TINT_TIME. For example, with the last send at 5000 ms,
		// a call at 5600 is skipped and a call at 6000 sends.
		if (GlobalData.isOnline()) {
			if (content.trim().equals("")
					|| System.currentTimeMillis() - lastSendInputTintTime >= SEND_INPUT_TINT_TIME) {
				lastSendInputTintTime = System.currentTimeMillis();
				SendInputingChatMessage sicm;
				try {
					sicm = new SendInputingChatMessage(content);
					ChatMessageManager cmm = new ChatMessageManager();
					cmm.sendInputingRequest(sicm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void sendLocationMessage() {
		try {
			SendLocationChatMessage sicm = new SendLocationChatMessage();
			ChatMessageManager cmm = new ChatMessageManager();
			cmm.sendLocationRequest(sicm);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void loginSucc() {
		// The order is: send location, delete each queued row from chatList, the database and the
		// view, resend the queued messages, and finally empty both queues so a later login sends
		// nothing twice.
		sendLocationMessage();
		
		synchronized(mChats) {
			for (Chat chat : mChats) {
				removeOldMsg(chat);
				// 从界面移除登录前排队的消息
				activity.removeChatMessage(chat);
			}
		}
		
		synchronized(mBaseChatMessages) {
			for (BaseChatMessage bcm : mBaseChatMessages) {
				// Only the first FileTranslation decides the path; a message with no files always
				// goes through sendMessage.
				if (bcm.getFileTrans() != null && bcm.getFileTrans().size() > 0) {
					FileTranslation ft = (FileTranslation) bcm.getFileTrans().get(0);
					// For file types "1", "5" and "2" the message is sent as a normal message
					// rather than as an offline file.
					if (ft.type.equals("1") || 
							ft.type.equals("5") || 
							ft.type.equals("2")) {
						activity.sendMessage(bcm);
					} else {
						activity.sendOfflineFile(bcm);
					}
				} else {
					activity.sendMessage(bcm);
				}
			}
		}
		clearSendQueryBeforeLogin();
	}
	
	public void loginFail() {
		synchronized(mChats) {
			for (Chat chat: mChats) {
				// One CHAT_SEND_FAIL message per queued chat, with the chat id in arg1. The queues
				// are then cleared, so these chats are not retried on a later login.
				Message m = handler.obtainMessage();
				m.what = GlobalConstant.CHAT_SEND_FAIL;
				m.arg1 = (int)chat.id;
				m.arg2 = GlobalConstant.CHAT_SEND_FAIL_FLAG;
				m.sendToTarget();
			}
		}
		clearSendQueryBeforeLogin();
	}
	
	private void removeOldMsg(Chat chat) {
		chatList.remove(chat);
		ChatDB chatDB = new ChatDB();
		SingleChatDB singleChatDb = new SingleChatDB();
		FileTranslationDB fdb = new FileTranslationDB();
		
		// The chat row and the SingleChat and FileTranslation rows with its id are removed inside
		// chatDB's transaction.
		chatDB.beginTransaction();
		chatDB.removeItem(chat);
		long scId = chat.id;
		singleChatDb.deleteSingleChatByBaseChatId(scId);
		fdb.deleteFileTranslationByBaseChatId(scId);
		chatDB.setTransactionSuccessful();
		chatDB.endTransaction();
	}
	
	private void clearSendQueryBeforeLogin() {
		synchronized(mBaseChatMessages) {
			mBaseChatMessages.clear();
		}
		synchronized(mChats) {
			mChats.clear();
		}
	}
	
	/***********************接收服务器消息并显示************************************/

	@Override
	public void noticeChat(List<Chat> chat, boolean isSend) {
		// Passes the whole list to the Handler as CHAT_ADD_MSG; isSend plays no part.
		Message msg = handler.obtainMessage();
		msg.what = GlobalConstant.CHAT_ADD_MSG;
		msg.obj = chat;
		msg.sendToTarget();
	}
	@Override
	public void noticeSingleChat(List<SingleChat> singleChat, boolean isSend, boolean isConversatin) {
		// 不处理此函数
	}
	@Override
	public void noticeMsgSendState(Chat fromChat, SingleChat singleChat,
			boolean isMatchBaseChatId) {
		// getChatById returns null when the chat is not in chatList, and then nothing is updated.
		Chat chat = getChatById(fromChat.id);
		if (chat == null) {
			return;
		}
		// Updates the displayed SingleChat in place and then only requests a redraw. Nothing
		// happens when the chat has no SingleChat.
		SingleChat sc = chat.singleChat;
		if (sc != null) {
			sc.state = singleChat.state;
			sc.updateSelfServerInfo(singleChat);
			Message msg = handler.obtainMessage();
			msg.what = GlobalConstant.CHAT_MESSAGE_CHANGGE_REFRESH;
			msg.sendToTarget();
		} 
	}
	@Override
	public void updateProgress(long fileTransferId, int progress,
			int fileType, boolean isSend, boolean isSmallImg) {
		// && binds tighter than ||, so this means (fileType 1 or 6 and a small image) or any send.
		// A received full type-1 image gives no update; a sent type-4 file does.
		if ((fileType == 1 || fileType == 6) && isSmallImg || isSend) {
			Message msg = handler.obtainMessage();
			msg.what = GlobalConstant.CHAT_UPDATE_PROGRESS;
			msg.obj = Long.valueOf(fileTransferId);
			msg.arg1 = progress;
			msg.sendToTarget();
		}
	}
	@Override
	public void updateFileView(FileTranslation ft) {
		synchronized(chatList) {
			// Swaps in the new FileTranslation on the first chat whose file id matches. The
			// Handler is notified even when nothing matched.
			for (Chat c : chatList) {
				SingleChat sc = c.singleChat;
				if (sc != null && sc.fileTrans != null) {
					if (ft.id == sc.fileTrans.id) {
						sc.fileTrans = ft;
						break;
					}
				}
			}
		}
		Message m = handler.obtainMessage();
		m.obj = ft;
		m.what = GlobalConstant.CHAT_UPDATE_FILE_VIEW;
		m.sendToTarget();
	}

	
	/***********************定位************************************/
	public void location() {
		aMapLocManager = LocationManagerProxy.getInstance(activity);
		//最低2s的定位周期，超过10米位置变化触发定位
		//参数说明：第一个参数String[ provider] 使用的定位模式
		//第二个参数long[ minTime] 位置变化最小间隔时间(单位：毫秒)
		//第三个参数float[minDistance] 位置变化最小距离(单位：米)
		//第四个参数LocationListener[ listener] 定位 listener
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this); 
		// After 12 s run() executes on the handler's thread and stops location if no fix has
		// arrived.
		handler.postDelayed(this, 12000);//12秒后仍未定位则停止定位
	}
		
	public void stopLocation(){
		// Can be called more than once; after the first call aMapLocManager is null and later
		// calls only set it to null again.
		if(aMapLocManager != null){
			aMapLocManager.removeUpdates(this);  
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * The plain Android listener callbacks do nothing; fixes arrive through the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	@Override
	public void run() {
		// A fix already arrived and stopped location, so the timeout does nothing.
		if(aMapLocation == null)
		{
			stopLocation();
		}
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		if((location != null) )
		{
			// Setting this turns the pending timeout into a no-op. Coordinates go into GlobalData
			// as strings, and detailLocation gets the extras' desc, or "" when there are no
			// extras.
			aMapLocation = location;   
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			GlobalData.longitude = String.valueOf(geoLng);
			GlobalData.latitude = String.valueOf(geoLat);
			GlobalData.detailLocation = desc;
			GlobalData.city = location.getCity();
			GlobalData.province = location.getProvince();
			logger.debug(GlobalData.province);
			// Stops after the first non-null fix, so at most one location is recorded per model.
			stopLocation();
		}
	}
}
