/*
 * Holds one static ServiceMode for the whole process. getInstance creates a web-mail mode if none
 * is set, and convertDataByDp replaces it with the mode read from a DataParser. Only the
 * auto-register mode fills in personId and organId.
 */
package com.ixvitro.bqpublic.servicemodel;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;

public abstract class ServiceMode {
	
	public static final int MODE_WEB_MAIL = 1;
	public static final int MODE_AUTO_REGISTER = 2;
	
	protected long serviceMode ;
	protected long personId;//企信系统登陆 Id
	protected long organId; //企信系统所属公司Id
	
	private static ServiceMode instance = null;
	
	protected ServiceMode() {
		super();
	}
	
	public static ServiceMode getInstance(){
		if(instance==null){
			instance = new WebMailServiceMode();
		}
		return instance;
	}
	
	public static void convertDataByDp(DataParser dp) {

		// The first long is read and thrown away; the next three longs are the mode, the person id
		// and the organ id, in that order.
		dp.parseLong();
		long version = dp.parseLong();
		long personId = dp.parseLong();
		long organId = dp.parseLong();
		
		// Any mode value other than 2 gives a web-mail instance, and the parsed ids are dropped.
		if (version == ServiceMode.MODE_AUTO_REGISTER) {
			ServiceMode.instance = new AutoRegisterServiceMode(personId,organId);
		} else {
			ServiceMode.instance = new WebMailServiceMode();
		}
	}
	
	//是否为自动注册模式
	public abstract boolean IS_MODE_AUTO_REGISTER();
	
	//得到登录到信令的用户名
	public abstract String getSingalName(String userName);
	
	//得到登录其他服务器的用户名
	public abstract String getOtherServerLoginName();
	
	//得到拼装专业名的域名 
	public abstract String getDomainName(String userName);

	@Override
	public String toString() {
		return "ServiceMode [serverModel=" + serviceMode + ", personId=" + personId + ", organId=" + organId + "]";
	}

	
}
