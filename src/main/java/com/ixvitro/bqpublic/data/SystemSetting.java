/*
 * Holds app-wide settings and session state in a lazily created singleton backed by the SP_SETTING
 * shared preferences file. loadSystemProperty must run once with a Context, either directly or
 * through setSp using GlobalData.applicationContext. That first run opens the preferences,
 * configures Log4J, records the app version and copies stored values into the public fields.
 * Setters update the field where there is one and commit to storage. Getters that call setSp read
 * storage again rather than the field. The max send and receive sids live only in memory, while
 * the message-sync sid is stored per GlobalData.USERNAME.
 */
package com.ixvitro.bqpublic.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.UpdateManage;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.ConfigureLog4J;

/**
 * 系统基础的配置信息
 */
public class SystemSetting {

	private static SystemSetting property;

	// 同步联系人所用的设置项
	public String visitor_id = ""; // 登录IM令牌
	public String visitor_password = ""; // 登录IM服务器的口令
	/**
	 * -1 means no id is stored, the same default used when loading and in getVchat_user_id.
	 */
	public long vchat_user_id = -1; // 登录运营子系统令牌
	public String uniqueKey = ""; // 同步工具生成的唯一内码
	public long send_message_last_time = 0; // 发送消息最后时间
	public long login_time = 0; // 登录时间

	public static final int SKIN_DEFAULT = 0;
	public static final int SKIN_GREEN = 1;
	public static final int SKIN_PINK = 2;

	public int skinSet;
	public boolean isAutoReceivePic; // 是否自动接收图片

	// 以下全局变量，在程序运行中全局掌握
	public boolean is_having_login = false; // 是否存在登陆
	public boolean isUpgrade = false; // 是否需要升级
	public long maxMessageSyncRecvSid; // 消息（包括Log）同步服务的最大收取值
	public long maxSendSid = 0; // 最大发送值
	public long maxRecvSid = 0;

	/**
	 * Null until loadSystemProperty runs. Getters call setSp first, but when applicationContext is
	 * null it stays null and their read throws NullPointerException.
	 */
	private SharedPreferences sp;

	public static SystemSetting getInstance() {
		if (property == null) {
			property = new SystemSetting();
		}

		return property;
	}

	public void loadSystemProperty(Context context) {
		// The null check makes loading happen once. Later calls with another Context do nothing,
		// so the fields are not reloaded, and Log4J setup and the version lookup run only on the
		// first load.
		if (sp == null) {
			sp = context.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE);

			// 初始化Log4j日志组件 / 获取当前程序的版本号
			ConfigureLog4J.configure(context);
			GlobalData.ver = BqPublicUtil.getVersion(context);
			isUpgrade = sp.getBoolean(GlobalConstant.SP_IS_UPGRADE, false);

			visitor_id = sp.getString(GlobalConstant.SP_VISITOR_ID, "");
			visitor_password = sp.getString(GlobalConstant.SP_VISITOR_PASSWORD, "");
			skinSet = sp.getInt(GlobalConstant.SP_SKIN_SET, SKIN_DEFAULT);
			isAutoReceivePic = sp.getBoolean(GlobalConstant.SP_IS_AUTO_RECEIVE_PIC, false);
			uniqueKey = sp.getString(GlobalConstant.SP_UNIQUEKEY, "");
			vchat_user_id = sp.getLong(GlobalConstant.SP_VCHAT_USER_ID, -1);
			send_message_last_time = sp.getLong(GlobalConstant.SP_SEND_MESSAGE_LAST_TIME, 0);
			is_having_login = sp.getBoolean(GlobalConstant.SP_IS_HAVING_LOGIN, false);
			login_time = sp.getLong(GlobalConstant.SP_LOGIN_TIME, 0);
		}

	}
	
	/**
	 * The key has the current GlobalData.USERNAME appended, so each user keeps a separate value.
	 * For example, user "alice" reads SP_MAX_MESSAGE_SYNC_RECV_SID + "_alice". The result comes
	 * from storage, not the field.
	 */
	public long getMaxMessageSyncRecvSid() {
		setSp();
		return sp.getLong(GlobalConstant.SP_MAX_MESSAGE_SYNC_RECV_SID + "_" + GlobalData.USERNAME, 0);
	}

	/**
	 * The key is built from USERNAME at call time, so changing USERNAME between a set and a get
	 * reads a different entry.
	 */
	public void setMaxMessageSyncRecvSid(long maxMessageSyncRecvSid) {
		SharedPreferences.Editor editor = getSPEditor();
		this.maxMessageSyncRecvSid = maxMessageSyncRecvSid;
		editor.putLong(GlobalConstant.SP_MAX_MESSAGE_SYNC_RECV_SID + "_" + GlobalData.USERNAME, maxMessageSyncRecvSid);
		editor.commit();
	}

	/**
	 * The send and receive sids are never persisted, so they start at 0 in every process.
	 */
	public long getMaxSendSid() {
		return maxSendSid;
	}

	public void setMaxSendSid(long maxSendSid) {
		this.maxSendSid = maxSendSid;
	}

	public long getMaxRecvSid() {
		return maxRecvSid;
	}

	public void setMaxRecvSid(long maxRecvSid) {
		this.maxRecvSid = maxRecvSid;
	}
	
	public SharedPreferences getSp() {
		setSp();
		return sp;
	}

	/**
	 * Loads with the application context only if nothing is loaded yet. It does nothing when that
	 * context is null.
	 */
	private void setSp() {
		if (sp == null && GlobalData.applicationContext != null) {
			loadSystemProperty(GlobalData.applicationContext);
		}
	}
	
	/**
	 * The flag is committed before UpdateManage.notifyUpgrade is called, so storage already holds
	 * the new value when the notification runs.
	 */
	public void setUpgrade(boolean isUpgrade) {
		SharedPreferences.Editor editor = getSPEditor();
		this.isUpgrade = isUpgrade;
		editor.putBoolean(GlobalConstant.SP_IS_UPGRADE, isUpgrade);
		editor.commit();
		
		UpdateManage.notifyUpgrade(isUpgrade);
	}
	
	public void setIsAutoReceivePic(boolean isAutoReceivePic) {
		SharedPreferences.Editor editor = getSPEditor();
		this.isAutoReceivePic = isAutoReceivePic;
		editor.putBoolean(GlobalConstant.SP_IS_AUTO_RECEIVE_PIC, isAutoReceivePic);
		editor.commit();
	}
	
	public void setSkinSet(int skinSet) {
		SharedPreferences.Editor editor = getSPEditor();
		this.skinSet = skinSet;
		editor.putInt(GlobalConstant.SP_SKIN_SET, skinSet);
		editor.commit();
	}
	
	/**
	 * The setter fills this field, but getReadStateLastUpdateTime reads storage instead.
	 */
	public long ReadStateLastUpdateTime;
	
	public long getReadStateLastUpdateTime() {
		setSp();
		// The key carries a fixed "_466" suffix, unlike the sync sid key, which varies with the
		// user name.
		return sp.getLong(GlobalConstant.SP_READ_STATE_LAST_UPDATE_TIME + "_466", 0);
	}

	public void setReadStateLastUpdateTime(long ReadStateLastUpdateTime) {
		SharedPreferences.Editor editor = getSPEditor();
		this.ReadStateLastUpdateTime = ReadStateLastUpdateTime;
		editor.putLong(GlobalConstant.SP_READ_STATE_LAST_UPDATE_TIME + "_466", ReadStateLastUpdateTime);
		editor.commit();
	}
	
	
	/**
	 * Screen height and width exist only in storage, with no field. 0 means the value has not been
	 * saved yet.
	 */
	public int getGlobalScreenHeight() {
		setSp();
		return sp.getInt("globalscreenheight", 0);
	}

	public void setGlobalScreenHeight(int globalscreenheight) {
		SharedPreferences.Editor editor = getSPEditor();
		editor.putInt("globalscreenheight", globalscreenheight);
		editor.commit();
	}
	
	public void setGlobalScreenWidth(int globalscreenwidth) {
		SharedPreferences.Editor editor = getSPEditor();
		editor.putInt("globalscreenwidth", globalscreenwidth);
		editor.commit();
	}
	
	public int getGlobalScreenWidth() {
		setSp();
		return sp.getInt("globalscreenwidth", 0);
	}

	
	public void setIsLoginFirst(boolean isLoginFirst) {
		SharedPreferences.Editor editor = getSPEditor();
		editor.putBoolean(GlobalConstant.SP_IS_LOGIN_FIRST, isLoginFirst);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so this reports a first login until setIsLoginFirst stores another value.
	 */
	public boolean isLoginFirst() {
		setSp();
		return sp.getBoolean(GlobalConstant.SP_IS_LOGIN_FIRST, true);
	}
	
	public long getLastGetMenuTime() {
		setSp();
		return sp.getLong(GlobalConstant.SP_LAST_GETMENU_TIME, 0);
	}
	
	/**
	 * Takes no argument and stores the current time in milliseconds from the moment of the call.
	 */
	public void setLastGetMenuTime() {
		SharedPreferences.Editor editor = getSPEditor();
		editor.putLong(GlobalConstant.SP_LAST_GETMENU_TIME, System.currentTimeMillis());
		editor.commit();
	}
	

	/**
	 * @return 返回编辑器对象
	 */
	private SharedPreferences.Editor getSPEditor() {
		// Uses GlobalData.applicationContext rather than the cached sp, so writes work before
		// loading but need that context set. Android returns one instance per file name, so values
		// committed here show up in reads through sp.
		SharedPreferences sp = GlobalData.applicationContext.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		return editor;
	}
	
	/**
	 * Like the setters below, this updates the public field and then commits, which writes
	 * synchronously before returning.
	 */
	public void setVisitor_Id(String visitor_id) {
		this.visitor_id = visitor_id;
		SharedPreferences.Editor editor = getSPEditor();
		editor.putString(GlobalConstant.SP_VISITOR_ID, visitor_id);
		editor.commit();		
	}
	
	public String getVisitor_Id() {
		setSp();
		return sp.getString(GlobalConstant.SP_VISITOR_ID, "");
	}
	
	public void setVchat_user_id(long vchat_user_id) {
		this.vchat_user_id = vchat_user_id;
		SharedPreferences.Editor editor = getSPEditor();
		editor.putLong(GlobalConstant.SP_VCHAT_USER_ID, vchat_user_id);
		editor.commit();		
	}
	
	/**
	 * The default of -1 matches the one loadSystemProperty uses, so "never stored" looks the same
	 * both ways.
	 */
	public long getVchat_user_id() {
		setSp();
		return sp.getLong(GlobalConstant.SP_VCHAT_USER_ID, -1);
	}
	
	public void setVisitor_Password(String visitor_password) {
		this.visitor_password = visitor_password;
		SharedPreferences.Editor editor = getSPEditor();
		editor.putString(GlobalConstant.SP_VISITOR_PASSWORD, visitor_password);
		editor.commit();		
	}
	
	public String getVisitor_Password() {
		setSp();
		return sp.getString(GlobalConstant.SP_VISITOR_PASSWORD, "");
	}
	
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
		SharedPreferences.Editor editor = getSPEditor();
		editor.putString(GlobalConstant.SP_UNIQUEKEY, uniqueKey);
		editor.commit();		
	}
	
	public String getUniqueKey() {
		setSp();
		return sp.getString(GlobalConstant.SP_UNIQUEKEY, "");
	}
	
	public void setSendMessageLastTime(long lastTime) {
		this.send_message_last_time = lastTime;
		SharedPreferences.Editor editor = getSPEditor();
		editor.putLong(GlobalConstant.SP_SEND_MESSAGE_LAST_TIME, lastTime);
		editor.commit();		
	}
	
	public long getSendMessageLastTime() {
		setSp();
		return sp.getLong(GlobalConstant.SP_SEND_MESSAGE_LAST_TIME, 0);
	}
	
	/**
	 * The login flag and login time are read back from storage by their getters, so they survive a
	 * restart of the process.
	 */
	public void setIsHavingLogin(boolean isLogin) {
		this.is_having_login = isLogin;
		SharedPreferences.Editor editor = getSPEditor();
		editor.putBoolean(GlobalConstant.SP_IS_HAVING_LOGIN, isLogin);
		editor.commit();
	}
	
	public boolean getIsHavingLogin() {
		setSp();
		return sp.getBoolean(GlobalConstant.SP_IS_HAVING_LOGIN, false);
	}
	
	public void setLoginTime(long loginTime) {
		this.login_time = loginTime;
		SharedPreferences.Editor editor = getSPEditor();
		editor.putLong(GlobalConstant.SP_LOGIN_TIME, loginTime);
		editor.commit();		
	}
	
	public long getLoginTime() {
		setSp();
		return sp.getLong(GlobalConstant.SP_LOGIN_TIME, 0);
	}
	
	/**
	 * The web API address is kept only in storage, with no field, and reads as an empty string
	 * when unset.
	 */
	public void setWebApi(String WebApi) {
		SharedPreferences.Editor editor = getSPEditor();
		editor.putString(GlobalConstant.SP_WEBAPI, WebApi);
		editor.commit();		
	}
	
	public String getWebApi() {
		setSp();
		return sp.getString(GlobalConstant.SP_WEBAPI, "");
	}
}
