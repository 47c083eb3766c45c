/*
 * Connects the chat screen to a set of web requests and to login. It starts menu, home page, menu
 * info, web API, statistics and chat info requests. Their success and failure callbacks become
 * Handler messages tagged with GlobalConstant codes, so the results are handled on the handler's
 * thread. Static helpers decide whether to log in automatically, based on the time of the last
 * sent message, and start either a login thread or a user registration. Both report through one
 * static ILoginNotice. destroy() detaches the callbacks so finished requests stop posting to a
 * dead screen.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.activity.OverTimeActivity;
import com.ixvitro.bqpublic.activity.iupdate.ILoginNotice;
import com.ixvitro.bqpublic.activity.iupdate.IMenuUpdateNotice;
import com.ixvitro.bqpublic.activity.iupdate.IWebApi;
import com.ixvitro.bqpublic.activity.iupdate.IWebMsgNotice;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.Menu;
import com.ixvitro.bqpublic.manager.login.LoginThread;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.webapi.HomePageInfoWebApi;
import com.ixvitro.bqpublic.webapi.MenuInfoWebApi;
import com.ixvitro.bqpublic.webapi.StatisticsWebApi;
import com.ixvitro.bqpublic.webapi.UserDefinedMenuWebApi;
import com.ixvitro.bqpublic.webapi.UserRegisterWebApi;
import com.ixvitro.bqpublic.webapi.VchatInfoWebApi;
import com.ixvitro.bqpublic.webapi.WebApiInfoWebApi;
import com.ixvitro.bqpublic.webapi.data.ErrorData;
import com.dorlarex.bqpublic.R;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class WebChatModel implements IWebApi, IMenuUpdateNotice, IWebMsgNotice {
	protected BqPublicActivity activity;
	private MenuInfoWebApi mMenuInfoWebApi;
	private HomePageInfoWebApi mHomePageInfoWebApi;
	private UserDefinedMenuWebApi mMenuapi;
	private WebApiInfoWebApi mWebApi;
	private StatisticsWebApi mStatisticsWebApi;
	private VchatInfoWebApi vchatInfoWebApi;
	/**
	 * A logger under the root name "" that the shown methods never write to.
	 */
	private Logger logger = Logger.getLogger("");

	protected Handler handler;
	/**
	 * A static field, so one listener is shared by every instance and by the static login helpers.
	 * Calling destroy() on any instance clears it for all of them.
	 */
	private static ILoginNotice iLoginNotice;

	/**
	 * Four of the APIs get this object as their listener. The statistics and chat info APIs get
	 * none, so their results never reach the handler through this class.
	 */
	public WebChatModel(BqPublicActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		mMenuapi = new UserDefinedMenuWebApi();
		mMenuapi.setiMenuUpdateNotice(this);
		
		mHomePageInfoWebApi = new HomePageInfoWebApi();
		mHomePageInfoWebApi.setiWebMsgNotice(this);

		mMenuInfoWebApi = new MenuInfoWebApi();
		mMenuInfoWebApi.setiWebMsgNotice(this);

		mWebApi = new WebApiInfoWebApi();
		mWebApi.setiWebApi(this);

		mStatisticsWebApi = new StatisticsWebApi();
		
		vchatInfoWebApi = new VchatInfoWebApi();
		
	}

	public void registerINotice(ILoginNotice iLogNotice) {
		iLoginNotice = iLogNotice;
	}

	private void removeINotice() {
		iLoginNotice = null;
	}

	/**
	 * The menu id must be set before doPost(), since the request reads it when it is sent. The
	 * result comes back through getChatMessage or getMessageError.
	 */
	public void getMenuInfoFromWeb(long id) {
		mMenuInfoWebApi.setMenuId(id);
		mMenuInfoWebApi.doPost();
	}
	
	public void getVchatInfo() {
		vchatInfoWebApi.doPost();
	}

	public void addOpenCount() {
		mStatisticsWebApi.doPost();
	}

	public void getHomeInfo() {
		mHomePageInfoWebApi.doPost();
	}

	public void getMenuFromWeb() {
		mMenuapi.doPost();
	}

	public void getWebApi() {
		mWebApi.doPost();
	}

	public void goShowArticle(Context context, String url) {
		Intent i = new Intent(context, BqPublicWebActivity.class);
		i.putExtra("article_url", url);
		context.startActivity(i);
	}


	/**
	 * Each listener is reset to null. A request still running then has nowhere to deliver its
	 * result, and the old activity's handler stops getting messages.
	 */
	public void destroy() {
		if (mMenuapi != null)
			mMenuapi.setiMenuUpdateNotice(null);
		if (mHomePageInfoWebApi != null)
			mHomePageInfoWebApi.setiWebMsgNotice(null);
		if (mMenuInfoWebApi != null)
			mMenuInfoWebApi.setiWebMsgNotice(null);
		if (mWebApi != null)
			mWebApi.setiWebApi(null);
		removeINotice();
	}

	@Override
	public void getChatMessage(Chat chat) {
		// Message.obtain(handler) takes a message from the pool with its target already set, so
		// sendToTarget() posts it to the handler's looper.
		Message m = Message.obtain(handler);
		m.obj = chat;
		m.what = GlobalConstant.CHAT_GET_WEBMSG_SUCC;
		m.sendToTarget();
	}

	@Override
	public void getMessageError(ErrorData errorData) {
		Message m = Message.obtain(handler);
		m.obj = errorData;
		m.what = GlobalConstant.CHAT_GET_WEBMSG_FAIL;
		m.sendToTarget();
	}

	@Override
	public void updateMenuSucc(ArrayList<Menu> menus) {
		Message m = Message.obtain(handler);
		m.obj = menus;
		m.what = GlobalConstant.CHAT_UPDATE_MENU_SUCC;
		m.sendToTarget();
	}

	@Override
	public void updateMenuFail(ErrorData error) {
		Message m = Message.obtain(handler);
		m.obj = error;
		m.what = GlobalConstant.CHAT_UPDATE_MENU_FAIL;
		m.sendToTarget();
	}

	@Override
	public void getWebApiSucc(String web) {
		Message m = Message.obtain(handler);
		m.obj = web;
		// The global base URL is stored before the message is sent, so the handler already sees
		// the new value when it runs.
		GlobalData.baseUrl = web;
		m.what = GlobalConstant.CHAT_GET_WEBAPI_SUCC;
		m.sendToTarget();
	}

	@Override
	public void getWebApiFail(ErrorData error) {
		Message m = Message.obtain(handler);
		m.obj = error;
		m.what = GlobalConstant.CHAT_GET_WEBAPI_FAIL;
		m.sendToTarget();
	}

	/**
	 * Returns true only when a message was sent earlier (stored time > 0) and either that was
	 * within 72 hours or the user has never logged in. 72*60*60*1000 = 259,200,000 ms, which still
	 * fits in an int. Example: the last send was 80 hours ago and isHavingLogin is true, so the
	 * result is false. With no send recorded (0), the result is always false.
	 */
	public static boolean isAutoLogin() {
		boolean isAutoLogin = false;
		if (SystemSetting.getInstance().getSendMessageLastTime() > 0) {
			if ((System.currentTimeMillis() - SystemSetting.getInstance()
					.getSendMessageLastTime()) <= 72 * 60 * 60 * 1000) {
				isAutoLogin = true;
			}else if (!SystemSetting.getInstance().getIsHavingLogin()) {
				isAutoLogin = true;
			}
		}
		return isAutoLogin;
	}

	/**
	 * True only when the user has never logged in, a send time exists, and it is more than 72
	 * hours old. This is the case where isAutoLogin returns true through its second branch.
	 */
	public static boolean isSaveIsHavingLogin() {
		boolean isSave = false;
		if (!SystemSetting.getInstance().getIsHavingLogin()
				&& SystemSetting.getInstance().getSendMessageLastTime() > 0) {
			if ((System.currentTimeMillis() - SystemSetting.getInstance()
					.getSendMessageLastTime()) > 72 * 60 * 60 * 1000) {
				isSave = true;
			}
		}
		return isSave;
	}

	/**
	 * Error code 1002 fetches the web API info again, 106 opens the time-out screen, and 401 shows
	 * a version error toast. Any other code is ignored.
	 */
	public void managerWebError(int code) {
		switch (code) {
		case 1002:
			activity.getWebApiInfo();
			break;
		case 106:
			activity.startActivity(new Intent(activity,OverTimeActivity.class));
			break;
		case 401:
			AndroidUtil.showShortToastNotUi(R.string.version_error);
			break;
		}
	}


	/**
	 * If a visitor id is saved, the user name is "visitorId@vchat_user_id" with the saved
	 * password. For example, id "v1" and user id 7 give "v1@7". Otherwise the visitor is
	 * registered first, with isLogin set to true.
	 */
	public static void doLogin(boolean isStartOneKeyChat) {
		if (!SystemSetting.getInstance().getVisitor_Id().equals("")) {
			GlobalData.USERNAME = SystemSetting.getInstance().getVisitor_Id()
					+ "@" + GlobalData.vchat_user_id;
			GlobalData.PASSWORD = SystemSetting.getInstance()
					.getVisitor_Password();
			LoginThread lt = new LoginThread(GlobalData.USERNAME,
					GlobalData.PASSWORD, true,isStartOneKeyChat,
					iLoginNotice);
			lt.start();
		}else {
			doUserRegister(isStartOneKeyChat, true);
		}
	}

	public static void doUserRegister(boolean isStartOneKeyChat, boolean isLogin) {
		// -1 marks the user id as not yet loaded, so it is taken from the saved settings before
		// the registration request is built.
		if (GlobalData.vchat_user_id == -1) {
			GlobalData.vchat_user_id = SystemSetting.getInstance()
					.getVchat_user_id();
		}
		UserRegisterWebApi ur = new UserRegisterWebApi(AndroidUtil.getUUIDStr(),isStartOneKeyChat,iLoginNotice,isLogin);
		ur.doPost();
	}

}
