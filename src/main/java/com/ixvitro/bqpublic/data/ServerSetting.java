/*
 * Keeps the routing server address and port in a lazily created singleton backed by the SP_SETTING
 * preferences file. readServerSetting copies the stored address and port into the singleton, and
 * each setter updates a field and commits it to storage. The address and port handed to callers
 * come from GlobalData. The port falls back to a built-in default when GlobalData holds no port.
 * The account name passed to the getters does not affect the result.
 */
package com.ixvitro.bqpublic.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;

import org.apache.log4j.Logger;

/**
 * 服务器的设置
 */
public class ServerSetting {
	
	private String serverAdd;
	private int serverPort;
	
	//默认的服务器
	private static final String QROUTE_SERVER_IP_ZZY = "route-main.example";
	private static final int QROUTE_SERVER_PORT_ZZY = 80;
	
	//邮局登录私服服务器
	private static final String QROUTE_SERVER_IP_OTHER = "route-other.example";
	private static final int QROUTE_SERVER_PORT_OTHER = 80;
	
	private static final String[] DOMAIN_NAME_ZZY = {"corp-a.example","corp-b.example"};
	
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static ServerSetting serverSettings;
	private Logger logger = Logger.getLogger("");

	public static ServerSetting getInstance() {
		if (serverSettings == null) {
			serverSettings = new ServerSetting();
		}
		
		return serverSettings;
	}
	
	/**
	 * A null sp falls back to SystemSetting's preferences, which load lazily from the application
	 * context. The values go into the singleton rather than this object. Missing keys give an
	 * empty address and port 0.
	 */
	public void readServerSetting(SharedPreferences sp) {
		if (sp == null) {
			sp = SystemSetting.getInstance().getSp();
		}
		
		ServerSetting instance = getInstance();
		instance.serverAdd = sp.getString(GlobalConstant.SP_SERVER_ADD, "");
		instance.serverPort = sp.getInt(GlobalConstant.SP_SERVER_PORT, 0);
	}
	
	/**
	 * Returns GlobalData.QROUTE_SERVER_IP whatever accountName is.
	 */
	public String getServerAdd(String accountName) {
		String ip;
		ip = GlobalData.QROUTE_SERVER_IP;
		return ip;
	}
	
	public void setServerAdd(String serverAdd) {
		logger.info("change server address:"+serverAdd);
		this.serverAdd = serverAdd;
		SharedPreferences.Editor editor = getSPEditor();
		editor.putString(GlobalConstant.SP_SERVER_ADD, serverAdd);
		editor.commit();
	}
	
	/**
	 * An empty GlobalData.QROUTE_SERVER_PORT selects the default port 80. Any other value is
	 * parsed, so "8080" gives 8080 and a non-numeric value throws NumberFormatException.
	 */
	public int getServerPort(String accountName) {
		int port;
		if(!GlobalData.QROUTE_SERVER_PORT.equals("")){
			port = Integer.parseInt(GlobalData.QROUTE_SERVER_PORT); 
		}
		else{
			port = QROUTE_SERVER_PORT_ZZY;
		}
	
		return port;
	}
	
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
		SharedPreferences.Editor editor = getSPEditor();
		editor.putInt(GlobalConstant.SP_SERVER_PORT, serverPort);
		editor.commit();
	}
	
	/**
	 * Compares the text after the first '@' with each listed domain. With no '@', indexOf gives
	 * -1, so the whole string is compared.
	 */
	private boolean isZzyAccount(String account) {
		for (String domainName : DOMAIN_NAME_ZZY) {
			if (account.substring(account.indexOf("@") + 1, account.length()).equals(domainName)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Opens the same SP_SETTING file that SystemSetting reads, so values committed here are what
	 * readServerSetting later loads.
	 */
	private SharedPreferences.Editor getSPEditor() {
		SharedPreferences sp = GlobalData.applicationContext.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		return editor;
	}
}
