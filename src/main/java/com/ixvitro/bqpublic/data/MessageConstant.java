/*
 * Integer message codes shared across the app, grouped by area: global events, session timeout,
 * account login, login to the server, contact edits and add/delete forbid rules, and feedback
 * results.
 */
package com.ixvitro.bqpublic.data;

public class MessageConstant {
	//Global
	public static final int UPDATE_CONTACT = 1;
	public static final int APP_SHOW_TOAST = 2;
	
	//more 超时退出
	public static final int EXIT_TIME_OUT = 110;
	
	//account login
	public static final int GET_SERVERINFO_FAIL = 100;
	/**
	 * All values here are distinct, and the login and timeout codes share the 100-110 range, so a
	 * new code must not reuse any existing value.
	 */
	public static final int LOGIN_MANAGE_UPDATEVIEW_VISIBLE = 200;
	public static final int LOGIN_MANAGE_UPDATEVIEW_INVISIBLE = 201;
	public static final int ACCOUNT_IS_FORBITTEN = 105;
	public static final int ACCOUNT_IS_LIMITED = 104;
	public static final int ACCOUNT_PASSWORD_EMPTY = 109;
	//login to mserver
	public static final int SHOW_LOGO = 101;
	public static final int HIDE_LOGO = 102;
	public static final int LOGIN_SUCCESS = 103;
	public static final int LOGIN_FAILURE = 106;
	public static final int LOGIN_DELETE_ACCOUNT = 108;
	public static final int LOGIN_SELECT_ACCOUNT = 107;
	
	//修改联系人信息
	public static final int PERSON_INFO_UPDATE = 300;
	public static final int REFRESH_ALL_SUCCESS = 305;
	public static final int REFRESH_ALL_FAILED = 306;
	
	/**
	 * Each forbid case has a single and a multiple form for people; groups have only the multiple
	 * form.
	 */
	public static final int PERSON_ADD_FORBID = 360;
	public static final int PERSON_DEL_FORBID = 361;
	public static final int PERSON_ADD_FORBID_MULI = 362;
	public static final int PERSON_DEL_FORBID_MULI = 363;
	public static final int GROUP_ADD_FORBID_MULI = 364;
	public static final int GROUP_DEL_FORBID_MULI = 365;
	
	//意见反馈
	public static final int FEED_BACK_SUCCESS = 401;
	public static final int FEED_BACK_FAILURE = 402;
}
