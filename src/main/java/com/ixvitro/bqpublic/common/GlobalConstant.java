/*
 * Gathers the client's shared constants as public static fields of one class that has no methods,
 * so nothing here needs an instance or any order of calls. The fields cover several kinds of
 * value: keys for passing values between screens and for stored settings; numeric codes for server
 * replies and for events posted between components; protocol command and source-type numbers;
 * length and count limits; folder names; and lists of file suffixes. Readers match incoming
 * numbers or look up stored values against these fields, so each value is a contract with whatever
 * sends or stores it. Numeric codes are unique only inside their own group, and several groups
 * reuse the same numbers, so a code has meaning only in the channel it is read from. The string
 * keys from SP_ACCOUNT down to SP_ACCOUNT_CLEAN_REMIND_SIZE, and BUNDLE_NOTIFY_NEW_MSG, are not
 * final and can be reassigned at runtime.
 */
package com.ixvitro.bqpublic.common;

public class GlobalConstant {

	public static final int VERSION = 9;
	/**
	 * This value is a one-character string, not a number, so anything tested against it must be
	 * compared as a string.
	 */
	public static final String VARCHAR_MAX = "{";
	/**
	 * The separator is a single full-width character, not the ASCII comma, so splitting or joining
	 * names with "," will not match text built with this value.
	 */
	public static final String DELIMITER_PERSON_NAME = "、";
	/**
	 * 1048576 is 1024 × 1024 written out as a literal; whatever quantity it is compared with must
	 * be expressed in the same base unit.
	 */
	public static final int MIN_SPACE_SIZE = 1048576;

	public static final String APK_NAME = "mPlus.apk";

	/**
	 * Each string below is the key that the sender and the receiver must both use exactly. The
	 * field name is only a handle, so renaming a field is harmless, but editing a string breaks
	 * every pairing that relies on the old text.
	 */
	public static final String INTENT_FROM = "intent_from";
	public static final String INTENT_HELP = "from_activity";
	public static final String INTENT_BASECHAT = "basechat";
	public static final String INTENT_BASECHAT_TYPE = "basechat_type";
	public static final String INTENT_BROADCAST = "broadcast";
	public static final String INTENT_BROADCAST_ORGAN_PARENT = "init_broadcast_member";
	public static final String INTENT_FORM_BROADCAST = "intent_from_broadcast";
	public static final String INTENT_RESULT_ID = "basechat_id";
	public static final String INTENT_SYSCHAT = "syschat";
	public static final String INTENT_ARTICLE_URL = "article_url";
	public static final String INTENT_ACCOUNT = "account";
	public static final String INTENT_ACCOUNT_NAME = "account_name";

	public static final String INTENT_MAIL_FOLDER_NAME = "mail_folder_name";
	public static final String INTENT_MAIL_GOTO_INBOX = "mail_goto_inbox";
	public static final String INTENT_MAIL_XMID = "mail_xmid";

	/**
	 * The key text is spelled "participate_psersons" and must keep that exact spelling, because
	 * sender and receiver match only on the literal string.
	 */
	public static final String INTENT_PARTICIPATE_PERSONS = "participate_psersons";
	public static final String INTENT_PARTICIPATE_GROUP_ID = "participate_group_id";
	public static final String INTENT_PARTICIPATE_IS_EDIT = "participate_title_is_edit";
	public static final String INTENT_PARTICIPATE_TYPE = "participate_type";
	public static final String INTENT_PARTICIPATE_TITLE = "participate_title";
	public static final String INTENT_SERVICE_LOAD_DATA = "service_load_data";
	public static final String INTENT_START_TO_MAIN = "start_goto_main";
	public static final String INTENT_START_FROM_UNBIND = "start_from_unbind";
	public static final String INTENT_ADD_MEM_RETURN = "return_select_person";
	public static final String INTENT_ADD_MEM_ENABLE_PERSON_COUNT = "enable_person_count";
	public static final String INTENT_ADD_MEM_LIMITCHECK = "limit_check_count";
	public static final String INTENT_ADD_MEM_FROM_MULTI = "from_multi";
	public static final String INTENT_ADD_MEM_FROM_MESSAGE = "from_conver";
	public static final String INTENT_ADD_MEM_CHECKED_ID = "check_id";
	public static final String INTENT_ADD_MEM_CHECKED_TYPE = "check_type";
	/**
	 * Unlike the keys above, these two keys are their own upper-case field names, so they cannot
	 * collide with any of the lower-case keys in this class.
	 */
	public static final String INTENT_PERSON = "INTENT_PERSON";
	public static final String INTENT_CONTACT = "INTENT_CONTACT";

	// 传递服务器地址的参数
	public static final String INTENT_SERVER_ADD = "server_add";
	public static final String INTENT_SERVER_PORT = "server_port";

	// 系统及客户端来源类型
	public final static short MSYSTEM_TYPE_MPLUS = 0x01;
	/**
	 * Source types pair a platform with a transport: each even value is UDP and the next odd value
	 * is TCP. The low bit therefore gives the transport and value >> 1 gives the pair. For
	 * example, 0x05 yields 1 (TCP) and pair 2, the same pair as 0x04.
	 */
	public final static short MSOURCE_TYPE_PC_UDP = 0x00;
	public final static short MSOURCE_TYPE_PC_TCP = 0x01;
	public final static short MSOURCE_TYPE_IPHONE_UDP = 0x02;
	public final static short MSOURCE_TYPE_IPHONE_TCP = 0x03;
	public final static short MSOURCE_TYPE_ANDROID_UDP = 0x04;
	public final static short MSOURCE_TYPE_ANDROID_TCP = 0x05;
	public final static short MSOURCE_TYPE_WP_UDP = 0x06;
	public final static short MSOURCE_TYPE_WP_TCP = 0x07;

	/**
	 * The visitor pair continues the same pattern at 0x0E for UDP and 0x0F for TCP, which is pair
	 * 7, leaving 0x08 to 0x0D unassigned in this set.
	 */
	public final static short MSOURCE_TYPE__VISITOR_ANDROID_UDP = 0x0E;
	public final static short MSOURCE_TYPE__VISITOR_ANDROID_TCP = 0x0F;

	/**
	 * This is a string value, unlike the int CONVERATION_* codes further down, so it cannot appear
	 * among them as a switch case.
	 */
	public static final String CONVERATION_NET_CHANGE = "recevier_net_change";

	// 返回请求的数据过期（条目不存在或权限不足）
	public static final int HOMEINFO_NOT_EXIST = 1003;
	/**
	 * The item-missing codes are declared out of order but fill 1001 to 1004 without gaps:
	 * MENU_LIST 1001, MENU 1002, HOMEINFO 1003, SUCAI 1004.
	 */
	public static final int SUCAI_NOT_EXIST = 1004;
	public static final int MENU_LIST_NOT_EXIST = 1001;
	public static final int MENU_NOT_EXIST = 1002;

	// 消息类型
	public static final int IMAGE_TYPE = 0x02;
	public static final int VIDEO_TYPE = 0x05;
	public static final int PHOTO_TYPE = 0x03;
	public static final int FACE_TYPE = 0x01;
	public static final int FILE_TYPE = 0x04;
	public static final int SCRAWL_TYPE = 0x07;
	public static final int VOIP_TYPE = 0x06;

	/******************************** 服务器返回码 ************************************************ */

	public static final int MAX_FRIEND_NUM = 1000;
	/**
	 * In decimal, CHECKSUM_LENGTH 0x21 is 33, PASSWORDLENGTH 0x24 is 36 and USERNAMELENGTH 0x104
	 * is 260.
	 */
	public static final int CHECKSUM_LENGTH = 0x21;
	public static final int PASSWORDLENGTH = 0x24;
	public static final int USERNAMELENGTH = 0x104;
	public static final int MAX_DATA_LEN = 1416;
	/**
	 * VERSION_ERROR shares 401 with CHAT_ADD_MSG. The QROUTE errors 101 to 105 share values with
	 * CHECK_ERROR, ACCOUNT_NOT_EXIST, PARAM_ERROR, PARAM_MISS and MYDEPT_REFLESH_ADAPTER through
	 * MYDEPT_REMOVE_CONTACT. Each code must therefore be tested only where its own kind of reply
	 * is handled.
	 */
	public static final int VERSION_ERROR = 401;
	public static final int QROUTE_ERROR_1 = 101;
	public static final int QROUTE_ERROR_2 = 102;
	public static final int QROUTE_ERROR_3 = 103;
	public static final int QROUTE_ERROR_4 = 104;
	public static final int QROUTE_ORGAN_NOT_EXIST = 105;

	public static final int CHECK_ERROR = 101;
	public static final int PARAM_ERROR = 103;
	public static final int PARAM_MISS = 104;
	public static final int GET_DATA_FAIL = 106;
	/**
	 * The ACCOUNT_* states 0 to 2 use the same numbers as LOGIN_STATE_* with different meanings.
	 * Here 0 means online, but there it is LOGIN_STATE_NO; here 2 means offline with an error, but
	 * there it is LOGIN_STATE_ONLINE.
	 */
	public static final int ACCOUNT_ONLINE = 0;
	public static final int ACCOUNT_OFFLINE_NORMAL = 1;
	public static final int ACCOUNT_OFFLINE_ERROR = 2;
	public static final int ACCOUNT_NOT_EXIST = 102;

	public static final int APP_SHOW_TOAST = 10003;
	public static final int APP_CANNOT_GET_THE_DATA = 10004;
	/**
	 * Login results are not ordered by outcome. Success is 1 or 4, while 0, 2, 3 and 6 to 16 are
	 * failures and the client-side failures are negative. A test such as result > 0 therefore does
	 * not mean success; only equality with LOGIN_SUCCESS or LOGIN_SUCCESS_FORBINN does.
	 */
	public static final int LOGIN_MSG_GET_SERVER_FAILURE = -1;
	public static final int LOGIN_MSG_PASSWORD_ERROR = 0;
	public static final int LOGIN_MSG_ACCOUNT_IS_DELETED = 2;
	public static final int LOGIN_MSG_ACCOUNT_IS_FORBIDDEN = 3;
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_SUCCESS_FORBINN = 4;

	/**
	 * In decimal these are 6, 7, 8, 9, 10 and 12; the values 5 and 11 are not assigned in this
	 * set.
	 */
	public static final int LOGIN_MSG_TIME_LIMITED = 0x06;// login time has been limited
	public static final int LOGIN_MSG_IP_LIMITED = 0x07;// login ip has been limited
	public static final int LOGIN_MSG_VERSION_LOWER = 0x08;// client version is lower
	public static final int LOGIN_MSG_MOBILE_IS_FORBIDDEN = 0x09;// physical address is denied
	public static final int LOGIN_MSG_DO_NOT_HAVE_PERMISSION = 0x0A;// does not have the permission to login
	public static final int LOGIN_MSG_LOGIN_FAILED = 0x0C;// login failure

	/**
	 * 0x10 is 16 and 0x0E is 14; the values 13 and 15 are not assigned among the login codes.
	 */
	public static final int LOGIN_MSG_ACCOUNT_IS_NOT_EXIST = 0x10; // 账号不存在
	public static final int LOGIN_SUCCESS_NOT_IN_ORGAN = 0x0E; // 不在一个群组中

	/**
	 * These negative codes continue downward from LOGIN_MSG_GET_SERVER_FAILURE at -1, so none of
	 * them can clash with a positive login result above.
	 */
	public static final int LOGIN_TIME_OUT = -2; // 链接服务器超时
	public static final int NET_IS_UNREACHABLE = -3; // 服务器地址不可用
	public static final int LOGIN_FAILURE_DATA_ERROR = -4; // 同步数据失败

	// 一些命令ID
	public static final short CMDG_ISOLATIONID = 0x39;
	public static final short CMDG_LOGOUT = 0x05;
	public static final short CMDG_CONTACT_UPDATE = 0x0b;
	public static final short CMDG_CONTACT_STATE = 0x0d;
	public static final short CMDG_CONTACT_STATE_UPDATE = 0x0f;
	public static final short CMDG_CHAT_EXIT = 0x17;
	public static final short CMDG_CUSTOMGROUP_SELECT = 0x68;
	public static final short CMDG_CONTACT_SELECT_MULTIPLE = 0x50;
	public static final short CMDG_MULTI_DOMAIN_SELECT = 0x4E;
	public static final int MAXCMD = 0x4F;
	public static final short CMDG_LOGINIPSTATE = 0x3B;
	public static final short CMDG_SERVERS = 0x23;
	public static final short CMDG_LOGINTIMELIMIT = 0x3D;

	/**
	 * These three reply choices are numbered 0 to 2 as shorts and are separate from the int
	 * REPLAY_FRIEND result codes 261 to 269 that follow.
	 */
	public static final short REPLAY_FRIEND_AGREE_AND_ADD = 0x0;
	public static final short REPLAY_FRIEND_AGREE = 0x1;
	public static final short REPLAY_FRIEND_REJECT = 0x2;

	/**
	 * Friend results are grouped by range: add uses 250 to 257, reply 261 to 269, delete 271 to
	 * 273 and find 275. REPLAY_FRIEND_FAILURE is 265 even though it is declared after 267.
	 */
	public static final int REPLAY_FRIEND_SUCCESS = 261;
	public static final int REPLAY_FRIEND_PERSON_NOT_EXIST = 262;
	public static final int REPLAY_FRIEND_MSG_NOT_EXIST = 263;
	public static final int REPLAY_FRIEND_HAD_EXIST = 264;
	public static final int REPLAY_FRIEND_IS_NOT_USING = 266;
	public static final int REPLAY_FRIEND_IS_FULL = 267;
	public static final int REPLAY_FRIEND_FAILURE = 265;
	public static final int REPLAY_FRIEND_OTHER_IS_FULL = 268;
	public static final int REPLAY_FRIEND_SELF_IS_FULL = 269;
	public static final int ADD_FRIEND_SUCCESS = 250;
	public static final int ADD_FRIEND_NEED_CHECK = 251;
	public static final int ADD_FRIEND_FAILURE = 252;
	public static final int ADD_FRIEND_HAD_EXIST = 253;
	public static final int ADD_FRIEND_PERSON_NOT_EXIST = 254;
	public static final int ADD_FRIEND_CANNOT_ADD = 255;
	public static final int ADD_FRIEND_IS_NOT_USING = 256;
	public static final int ADD_FRIEND_IS_FULL = 257;
	public static final int DEL_FRIEND_SUCCESS = 271;
	public static final int DEL_FRIEND_NOT_FRIEND = 272;
	public static final int DEL_FRIEND_FAILURE = 273;
	public static final int FIND_FRIEND_FAILURE = 275;

	/**
	 * Department, work-group, custom-group and contact-group events use 101 to 105, 201 to 213,
	 * 221 to 237 and 1301 to 1311. These ranges do not overlap one another, although 101 to 105
	 * also appear among the server error codes above.
	 */
	public static final int MYDEPT_REFLESH_ADAPTER = 101;
	public static final int MYDEPT_STATE_CHANGE = 102;
	public static final int MYDEPT_RESORT = 103;
	public static final int MYDEPT_ADD_CONTACT = 104;
	public static final int MYDEPT_REMOVE_CONTACT = 105;

	public static final int CONVER_MESSAGE_NEW_MSG = 1601;

	public static final int WORK_GROUP_REFLESH_ADAPTER = 201;
	public static final int WORK_GROUP_STATE_CHANGE = 202;
	public static final int WORK_GROUP_RESORT = 203;
	public static final int WORK_GROUP_ADD_GROUP = 204;
	public static final int WORK_GROUP_DEL_GROUP = 205;
	public static final int WORK_GROUP_UPDATE_GROUP = 206;
	public static final int WORK_GROUP_CREATE_GROUP_SUCCESS = 207;
	public static final int WORK_GROUP_CREATE_GROUP_FAILURE = 208;
	public static final int WORK_GROUP_CREATE_GROUP_NAME_EXIST = 209;
	public static final int WORK_GROUP_RENAME_GROUP_SUCCESS = 210;
	public static final int WORK_GROUP_RENAME_GROUP_FAILURE = 211;
	public static final int WORK_GROUP_RENAME_GROUP_NAME_EXIST = 211;
	public static final int WORK_GROUP_DEL_FAILURE = 212;
	public static final int WORK_GROUP_DEL_SUCCESS = 213;

	/**
	 * Custom-group results do not follow their declaration order: delete is 230 and 231, rename is
	 * 232 to 234 and create is 235 to 237, while 227 to 229 are unassigned.
	 */
	public static final int CUSTOM_GROUP_REFLESH_ADAPTER = 221;
	public static final int CUSTOM_GROUP_STATE_CHANGE = 222;
	public static final int CUSTOM_GROUP_RESORT = 223;
	public static final int CUSTOM_GROUP_ADD_GROUP = 224;
	public static final int CUSTOM_GROUP_DEL_GROUP = 225;
	public static final int CUSTOM_GROUP_UPDATE_GROUP = 226;
	public static final int CUSTOM_GROUP_CREATE_GROUP_SUCCESS = 235;
	public static final int CUSTOM_GROUP_CREATE_GROUP_FAILURE = 236;
	public static final int CUSTOM_GROUP_CREATE_GROUP_NAME_EXIST = 237;
	public static final int CUSTOM_GROUP_RENAME_GROUP_SUCCESS = 232;
	public static final int CUSTOM_GROUP_RENAME_GROUP_FAILURE = 233;
	public static final int CUSTOM_GROUP_RENAME_GROUP_NOT_EXIST = 234;
	public static final int CUSTOM_GROUP_DEL_GROUP_SUCCESS = 230;
	public static final int CUSTOM_GROUP_DEL_GROUP_FAILURE = 231;

	/**
	 * Profile-setting results alternate success then failure: the even values 150, 152 and 154 are
	 * successes, and each following odd value is the matching failure.
	 */
	public static final int MY_MSG_SET_SUCCESS = 150;
	public static final int MY_MSG_SET_FAILURE = 151;
	public static final int MY_HEAD_PIC_SET_SUCCESS = 152;
	public static final int MY_HEAD_PIC_SET_FAILURE = 153;
	public static final int MY_HEAD_BIG_PIC_SET_SUCCESS = 154;
	public static final int MY_HEAD_BIG_PIC_SET_FAILURE = 155;

	/**
	 * The same pairing holds here: 350 and 360 are successes, 351 and 361 the matching failures,
	 * and 362 is a third outcome for moving a contact.
	 */
	public static final int FORBIDDEN_SET_SUCCESS = 350;
	public static final int FORBIDDEN_SET_FAILURE = 351;
	public static final int MOVE_CONTACT_SET_SUCCESS = 360;
	public static final int MOVE_CONTACT_SET_FAILURE = 361;
	public static final int MOVE_CONTACT_SET_NOT_EXIST = 362;

	/**
	 * Do-not-disturb results use an odd value for success and the next even value for failure,
	 * from the pair 1401/1402 up to 1407/1408.
	 */
	public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_SUCCESS = 1401;
	public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_FAILURE = 1402;
	public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_STARTTIME_SUCCESS = 1403;
	public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_STARTTIME_FAILURE = 1404;
	public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_ENDTIME_SUCCESS = 1405;
	public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_ENDTIME_FAILURE = 1406;
	public static final int MESSAGE_NOTICE_ACCEPTTEMPCHAT_SET_SUCCESS = 1407;
	public static final int MESSAGE_NOTICE_ACCEPTTEMPCHAT_SET_FAILURE = 1408;

	/**
	 * Contact-group codes fill 1301 to 1311 without gaps: 1301 to 1307 are create, rename and
	 * delete results, and 1308 to 1311 are group and member update events.
	 */
	public static final int CONTACT_GROUP_CREATE_GROUP_SUCCESS = 1301;
	public static final int CONTACT_GROUP_CREATE_GROUP_FAILURE = 1302;
	public static final int CONTACT_GROUP_CREATE_NAME_EXIST = 1303;
	public static final int CONTACT_GROUP_RENAME_SUCCESS = 1304;
	public static final int CONTACT_GROUP_RENAME_FAILURE = 1305;
	public static final int CONTACT_GROUP_RENAME_NOT_EXIST = 1306;
	public static final int CONTACT_GROUP_DELETE_SUCCESS = 1307;
	public static final int CONTACT_GROUP_ADD_GROUP = 1308;
	public static final int CONTACT_GROUP_DEL_GROUP = 1309;
	public static final int CONTACT_GROUP_UPDATE_GROUP = 1310;
	public static final int CONTACT_GROUP_UPDATE_GROUP_MEMBER = 1311;

	// 联系人分类
	public static final long CONTACT_ALL = 1L;
	/**
	 * These are longs, unlike the int codes around them, and 2 is unassigned between ALL (1) and
	 * OTHER (3).
	 */
	public static final long CONTACT_OTHER = 3L;

	public static final int SECUREANDPRIVATE_SYNCHATRECORD_SET_SUCCESS = 1501;
	public static final int SECUREANDPRIVATE_SYNCHATRECORD_SET_FAILURE = 1502;

	/**
	 * 1205 sits inside the scan-login range 1201 to 1206 without being a scan-login result, so any
	 * new scan-login code must also avoid 1205.
	 */
	public static final int PCLOGIN_TIME_COUNT = 1205;

	// 扫码登录返回码
	public static final int ZXING_LOGIN_SUCCESS = 1201; // 登录成功
	public static final int ZXING_LOGIN_FAILURE = 1202; // 登录失败
	public static final int ZXING_LOGIN_TIMEOUT = 1203; // 登录超时
	public static final int ZXING_LOGIN_NETUNAVAILABLE = 1204; // 网络未连接
	public static final int ZXING_LOGIN_HAS_LOGINED = 1206; // 已登录

	/******************************** 服务器返回码 ***************************************************************************************/

	/**************************************Log搜索关键字*****************************************/
	// 要搜索LOG请从这里复制关键字
	public static final String LOG_TIP_MSERVER = "Mserver";
	/**
	 * Each tag is a fixed string matched by text search, so changing the text makes earlier
	 * searches for it find nothing.
	 */
	public static final String LOG_TIP_QSERVER = "Qserver";
	public static final String LOG_TIP_FEEDSERVER = "Feedserver";
	
	/**************************************Log搜索关键字*****************************************/

	public static String SP_ACCOUNT = "account";
	public static String SP_ACCOUNT_NAME = "name";
	public static String SP_ACCOUNT_LOGIN_NAME = "loginName";
	public static String SP_ACCOUNT_PWD = "password";
	public static String SP_ACCOUNT_REM = "remPwd";
	public static String SP_ACCOUNT_TIME = "lastLoginTime";
	/**
	 * The key text for SP_ACCOUNT_SAFEMODE is "saveMode"; lookups succeed only under that exact
	 * text, whatever the field is called.
	 */
	public static String SP_ACCOUNT_SAFEMODE = "saveMode";
	public static String SP_ACCOUNT_SERVER_MODE = "serverMode";
	public static String SP_ACCOUNT_STANDARD_MODE = "standardMode";
	public static String SP_ACCOUNT_OFFLINE_LOGIN = "offlineLogin";
	public static String SP_ACCOUNT_ISSAFESHOWFULL = "issafeshowfull";
	public static String SP_ACCOUNT_ISNOTIFY_NEW_MSG = "isNotifyNewMsg";
	public static String SP_ACCOUNT_ORGAN_TAB = "organTabItem";
	public static String SP_SETTING = "setting";
	public static String SP_FEED_SETTING = "feed_setting";
	public static String SP_VERSION = "versionNo";

	public static String SP_WEBAPI = "sp_webapi";
	public static String SP_LAST_GETMENU_TIME = "last_getmenu_time";
	public static String SP_VISITOR_ID = "visitor_id";
	public static String SP_VISITOR_PASSWORD = "visitor_password";
	public static String SP_UNIQUEKEY = "uniqueKey";
	public static String SP_VCHAT_USER_ID = "vchat_user_id";
	public static String SP_CHAT_BG_PATH = "chat_bg_path";

	public static String SP_SERVER_SELFGROUP_TIME = "serverSelfGroupTime";
	public static String SP_UPDATE_ORGANIZATION_TIME = "updateOrganizationTime";
	public static String SP_IS_RING_REMIND = "isRingRemind";
	public static String SP_IS_VIBRATE_REMIND = "isVibrateRemind";
	public static String SP_IS_ALLOW_PC_AND_MOBILE = "isAllowPcAndMobile";
	public static String SP_IS_AUTO_RECEIVE_PIC = "isAutoReceivePic";
	public static String SP_IS_GET_HEAD_PIC = "isGetHeadPic";
	public static String SP_IS_LOGIN_FIRST = "isLoginFirst";
	public static String SP_IS_LAST_BIND_EMAIL = "lastEmailToBind";
	public static String SP_IS_SHOW_LOGO = "isShowLogo";
	public static String SP_IS_CALL_BELL_DEFAULT = "isCallBellDefault";
	public static String SP_IS_REFRESH_ORG = "isRefreshOrg";
	public static String SP_SKIN_SET = "skinSet";
	public static String SP_PERSON_HEADPIC_TIME = "personHeadPicTime";
	public static String SP_PERSON_DELETE_TIME = "personDeleteTime";
	public static String SP_PERMISSION_DEPTS_TIME = "permissionDeptsTime";
	public static String SP_LOGIN_STATE = "loginState";
	public static String SP_CONTACT_TAB_STATE = "contactTabState";
	public static String SP_IS_PROGRAM_STOP = "isProgramStop";
	public static String SP_GROUP_UPDATE_TIME = "groupUpdateTime";
	public static String SP_IS_UPGRADE = "isUpgrade";

	public static String SP_IS_AUTO_START = "isautostart";
	public static String SP_IS_SKIP_LOGIN = "isskiplogin";
	public static String SP_IS_ACCEPT_TEMP_CHAT = "isaccepttempchat";
	public static String SP_DO_NOT_SHOW_CONTENT = "donotshowcontent";
	public static String SP_IS_SET_DO_NOT_DISTURB = "issetdonotdisturb";
	/**
	 * The quiet period is kept as four separate keys, hour and minute for both start and end, so
	 * updating only some of them leaves a start or end time built from old and new parts.
	 */
	public static String SP_DO_NOT_DISTURB_START_TIME_HOUR = "donotdisturbstarttimehour";
	public static String SP_DO_NOT_DISTURB_START_TIME_MINUTE = "donotdisturbstarttimeminute";
	public static String SP_DO_NOT_DISTURB_END_TIME_HOUR = "donotdisturbendtimehour";
	public static String SP_DO_NOT_DISTURB_END_TIME_MINUTE = "donotdisturbendtimeminute";
	public static String SP_IS_SYN_CHAT_RECORD = "issynchatrecord";

	// 联系人及组织配置的更新时间
	public static String SP_CONTACT_CONF_UPDATE_TIME = "contactconfupdatetime";
	public static String SP_ORGANIZATION_CONF_UPDATE_TIME = "organizationconfupdatetime";

	// 最大的消息序列id
	public static String SP_MAX_MESSAGE_SYNC_RECV_SID = "maxmessagesyncrecvsid";
	// 当前最新的消息序列id
	public static String SP_MAX_LOCAL_RECV_SID = "maxlocalrecvsid";
	public static String SP_SHOW_ALL_DEPT = "showalldept";

	// 本机发送的最大id
	public static String SP_MAX_LOCAL_SEND_SID = "maxlocalsendsid";

	// 同步已读状态的最后一次更新时间
	public static String SP_READ_STATE_LAST_UPDATE_TIME = "readstatelastupdatetime";

	// 同步好友的最后一次时间戳
	public static String SP_FRIEND_UPDATE_TIME = "friendlastupdatetime";
	public static String SP_SEND_MESSAGE_LAST_TIME = "sendmessagelasttime";

	// 是否已经自动登录
	public static String SP_IS_HAVING_LOGIN = "ishavinglogin";
	// 登录时间
	public static String SP_LOGIN_TIME = "logintime";

	// 最后一次登录的服务器地址
	public static String SP_SERVER_ADD = "serverAddress";

	public static String SP_SERVER_PORT = "serverPort";

	public static String SP_LAST_TIME = "last_time";
	public static String SP_LAST_TIME_BROADCAST = "broadcastLastTime";
	public static String SP_LAST_TIME_SYSTEM = "broadcastLastTime";

	public static String SP_ACCOUNT_GESTURE_CODE = "accountGestureCode";
	public static String SP_ACCOUNT_GESTURE_CODE_STATE = "accountGestureCodeState";

	public static String SP_ACCOUNT_CLEAN_REMIND_STATE = "accountCleanRemindState";
	public static String SP_ACCOUNT_CLEAN_REMIND_SIZE = "accountCleanRemindSize";

	/**
	 * These names are final, unlike the SP_* keys above, so they are compile-time constants that
	 * cannot be reassigned.
	 */
	public final static String Notifacation_Title = "M+";
	/**
	 * DIR_HEAD holds the same name as path further down, but without the leading slash.
	 */
	public final static String DIR_HEAD = "BqPublic";
	/**
	 * 账号下面文件夹的名字
	 */
	// 头像文件名字
	public final static String ACCOUNT_HEAD_DIR = "head";
	// 聊天图片保存文件夹名字
	public final static String ACCOUNT_IMAGE_DIR = "image";
	// 聊天音频文件保存文件夹名字
	public final static String ACCOUNT_AUDIO_DIR = "audio";
	// 聊天视频文件保存文件夹名字
	public final static String ACCOUNT_VIDEO_DIR = "video";
	// 圈子小图保存文件夹名字
	public final static String ACCOUNT_FEED_SMALL_PIC_DIR = "feedsmall";
	/**
	 * Each folder name is a single path segment containing no slash, so it is meant to be joined
	 * onto a parent directory rather than used as a path by itself.
	 */
	public final static String ACCOUNT_CHAT_BG_DIR = "chatbg";
	public final static String ACCOUNT_FEED_BG_DIR = "feedbg";
	public final static String ACCOUNT_FEED_BIG_PIC_DIR = "feedbig";
	public final static String ACCOUNT_CUSTOM_FACE_DIR = "customEmotion";
	public final static String ACCOUNT_OTHER_DIR = "other";

	// Notification 常用消息码
	public static final int ONGOING_NOTIFICATION_ID = 10000;
	public static final int SDCARD_IS_UNMOUNT = 10001;
	public static final int SDCARD_IS_FULL = 10002;

	// 新消息通知内容
	public static final int NEW_MSG_NOTIFY = 550;
	public static final int NEW_MSG_NOTIFY_RING = 551;
	/**
	 * This is a non-final string key placed among int codes, so it can be reassigned like the SP_*
	 * keys.
	 */
	public static String BUNDLE_NOTIFY_NEW_MSG = "notify_new_msg";

	// 最大账号个数
	public static final int MAX_ACCOUNT_COUNT = 5;
	// 最大最近会话个数设定
	public static final int MAX_CONVERSATION_COUNT = 100;

	// 最大的离线发送文件路径长度
	public static final int OFFLINE_SEND_FILENAME_LENGTH = 1024;
	// 主界面未读状态更新
	public static final int MAIN_SHOW_UNREAD = 801;
	/**
	 * Read and unread states come in pairs: 801/802 for messages and 803/804 for feeds, where the
	 * first value of each pair shows unread.
	 */
	public static final int MAIN_SHOW_READ = 802;
	public static final int MAIN_SHOW_FEED_UNREAD = 803;
	public static final int MAIN_SHOW_FEED_READ = 804;

	// 聊天界面更新
	public static final int CHAT_ADD_MSG = 401; // 添加消息
	public static final int CHAT_SHOW_OTHER_MSG = 402; // 显示其他人的信息界面
	public static final int CHAT_CLOSE_OTHER_MSG = 403; // 关闭其他人的信息界面

	// 聊天，新建会话，最近会话更新处理
	public static final int CHAT_UPDATE_PROGRESS = 404;
	/**
	 * Chat event codes fill 404 to 415 without gaps, with CHAT_UPDATE_FILE_VIEW at 413 declared
	 * after 415. The next values used are 420 and 421, and the two IMAGE_PRE_* codes use 1101 and
	 * 1102.
	 */
	public static final int CHAT_REFRESH_ADAPTER = 405;
	public static final int CHAT_NOTICE_CHAT = 406;
	public static final int CHAT_SEND_FAIL = 407;
	public static final int CHAT_SEND_FAIL_FLAG = 408;
	public static final int CHAT_SEND_SUCCESS = 409;
	public static final int CHAT_STOP_RECORD = 410;
	public static final int CHAT_QUIT_BASECHAT_SUCCESS = 411;
	public static final int CHAT_QUIT_BASECHAT_FAILURE = 412;
	public static final int CHAT_RESET_REFRESH_ADAPTER = 414;
	public static final int CHAT_LOAD_MORE_MSG = 415;
	public static final int CHAT_UPDATE_FILE_VIEW = 413;
	public static final int CHAT_CAN_NOT_SEND_MESSAGE = 420;
	public final static int IMAGE_PRE_UPDATE_PROGRESS = 1101;
	public final static int IMAGE_PRE_UPDATE_IMAGE = 1102;
	public final static int CHAT_MESSAGE_CHANGGE_REFRESH = 421;

	// 聊天登录、菜单及网页消息
	public static final int CHAT_LOGIN_SUCCESS = 430;
	/**
	 * Chat login results are 430 and 431; menu, web-message and web-api results are 440 to 446,
	 * with the menu click event at 444 between them.
	 */
	public static final int CHAT_LOGIN_FAIL = 431;
	public static final int CHAT_UPDATE_MENU_SUCC = 440;
	public static final int CHAT_UPDATE_MENU_FAIL = 441;
	public static final int CHAT_GET_WEBMSG_SUCC = 442;
	public static final int CHAT_GET_WEBMSG_FAIL = 443;
	public static final int CHAT_ONCLCIK_MENU = 444;
	public static final int CHAT_GET_WEBAPI_SUCC = 445;
	public static final int CHAT_GET_WEBAPI_FAIL = 446;

	// 语音播放更新
	public static final int RECORD_REFRESH_DATA = 601;
	/**
	 * Voice playback events fill 601 to 604 without gaps.
	 */
	public static final int RECORD_UPDATE_FILE_VIEW = 602;
	public static final int RECORD_REFRESH_ADAPTER = 603;
	public static final int RECORD_UPDATE_PROGRESS = 604;

	// 登录
	public final static int LOGIN_STATE_NO = 0;
	/**
	 * Login states rise with connectivity, from 0 (not logged in) through 1 (offline) to 2
	 * (online), so state >= LOGIN_STATE_OFFLINE covers both logged-in states.
	 */
	public final static int LOGIN_STATE_OFFLINE = 1;
	public final static int LOGIN_STATE_ONLINE = 2;

	// 状态
	public static final int REFLESH_TIMEOUT = 7;
	/**
	 * Refresh codes 6 to 9 follow the ORGAN_* codes 1 to 5 without clashing with them, while
	 * REFRESH_ALL uses 1000, the same number as MAX_FRIEND_NUM.
	 */
	public static final int REFLESH_COUNT_START = 8;
	public static final int REFLESH_COUNT_CANCEL = 9;
	public static final int SHOW_REFRESH_DIALOG = 6;
	public static final int REFRESH_ALL = 1000;

	// 清除记录
	public static final int CLEAR_TRACE = 501;

	// 通讯录刷新
	public static final int ORGAN_REFLESH_ADAPTER = 1;
	/**
	 * Organisation events use 1 to 5, then jump to 15 and 16 for adding and removing a contact.
	 */
	public static final int ORGAN_SHOW_SEARCH_LIST = 2;
	public static final int ORGAN_STATE_CHANGE = 3;
	public static final int ORGAN_RESORT = 4;
	public static final int ORGAN_REFRESH_FAILURE = 5;
	public static final int ORGAN_ADD_CONTACT = 15;
	public static final int ORGAN_REMOVE_CONTACT = 16;

	// 最新消息更新
	public static final int CONVERSATION_NEW_MSG = 301;
	/**
	 * Conversation events use 301 to 309 with 304 unassigned, then 320; the CONVERATION_* names in
	 * this group are int codes, unlike the string CONVERATION_NET_CHANGE.
	 */
	public static final int CONVERSATION_NEW_BROADCAST = 302;
	public static final int CONVERSATION_REFRESH_ADAPTER = 303;
	public static final int CONVERSATION_QUIT_BASECHAT = 305;
	public static final int CONVERSATION_NEW_SYSCHAT = 306;
	public static final int CONVERATION_REFLESH_HEAD_TIP = 307;
	public static final int CONVERATION_NET_STOP = 308;
	public static final int CONVERATION_NET_RESUME = 309;
	public static final int CONVERSATION_NEW_CHECK_MSG = 320;

	// 广播和系统消息
	public static final int BROADCAST_ADD_NEW = 701;
	/**
	 * Broadcast and system-chat additions are 701 and 705; 702 to 704 are unassigned.
	 */
	public static final int SYSCHAT_ADD_NEW = 705;

	// 参与人列表
	public static final int PAR_REFLESH_ADAPTER = 901;
	/**
	 * Participant-list events fill 901 to 903: one refresh followed by a success and failure pair
	 * for deletion.
	 */
	public static final int PAR_DELETE_SUCCESS = 902;
	public static final int PAR_DELETE_FAILURE = 903;

	// TalkingData 统计
	public static final String TALKINGDATA_APPID = "YOUR_TALKINGDATA_APP_ID";

	// 请求跟新失败
	public static final int UPDATE_NO_NEED = -100000;
	/**
	 * These two negative sentinels are far from every other int value in this class, and no other
	 * constant shares them.
	 */
	public static final int UPDATE_FAIL = -100001;

	// 提醒
	public final static int RING_NO = 0;
	/**
	 * RING_NO and RING_YES map to 0 and 1, so a stored int flag reads as "yes" only when it equals
	 * 1.
	 */
	public final static int RING_YES = 1;

	/**
	 * path is DIR_HEAD with a leading "/", so it already carries its own separator when appended
	 * to a base directory, while DIR_HEAD does not.
	 */
	public final static String path = "/BqPublic";

	// 请求码
	public static final int INTENT_CHAT_VIEW_PIC_RESULT = 0x0c;
	public static final int INTENT_CHATRECORD_VIEW_PIC_RESULT = 0x0E;
	public static final int INTENT_REQUEST_CODE_MORE_OPTION = 0x0d;

	// 圈子页面刷新数据
	public static final int FEED_REFRESH_SUCCESS = 2051;
	/**
	 * Refresh, load-more and list-update results are success then failure pairs: 2051/2052,
	 * 2056/2057 and 2061/2062.
	 */
	public static final int FEED_REFRESH_FAILURE = 2052;
	public static final int FEED_LOAD_MORE_SUCCESS = 2056;
	public static final int FEED_LOAD_MORE_FAILURE = 2057;
	public static final int FEED_LIST_UPDATE_SUCCESS = 2061;
	public static final int FEED_LIST_UPDATE_FAILURE = 2062;

	// 创建新的feed条目
	public static final int CREATE_NEW_FEED_ATTACH_SUCCESS = 2001;
	/**
	 * Attachment results 2001 and 2002 come before the feed's own results 2003 to 2007.
	 */
	public static final int CREATE_NEW_FEED_ATTACH_FAILURE = 2002;
	public static final int CREATE_NEW_FEED_SUCCESS = 2003;
	public static final int CREATE_NEW_FEED_FAILURE = 2004;
	public static final int CREATE_NEW_FEED_WRONG_LOCATION = 2005;
	public static final int CREATE_NEW_FEED_WRONG_AUTH = 2006;
	public static final int CREATE_NEW_FEED_SOURCE_FEED_NOT_EXIST = 2007;

	// 创建新的评论
	public static final int CREATE_NEW_COMMENT_SUCCESS = 2011;
	/**
	 * From here, each operation uses its own decade, and the last digit gives the outcome: 1
	 * success, 2 failure, 3 not exist, 4 wrong auth. For example, 2043 is DEL_COMMENT_NOT_EXIST
	 * and 2024 is CREATE_NEW_PRAISE_WRONG_AUTH.
	 */
	public static final int CREATE_NEW_COMMENT_FAILURE = 2012;
	public static final int CREATE_NEW_COMMENT_NOT_EXIST = 2013;
	public static final int CREATE_NEW_COMMENT_WRONG_AUTH = 2014;
	// 创建新的赞
	public static final int CREATE_NEW_PRAISE_SUCCESS = 2021;
	public static final int CREATE_NEW_PRAISE_FAILURE = 2022;
	public static final int CREATE_NEW_PRAISE_NOT_EXIST = 2023;
	public static final int CREATE_NEW_PRAISE_WRONG_AUTH = 2024;

	// 删除Feed，赞，评论
	public static final int DEL_FEED_SUCCESS = 2031;
	public static final int DEL_FEED_FAILURE = 2032;
	public static final int DEL_FEED_NOT_EXIST = 2033;
	public static final int DEL_FEED_WRONG_AUTH = 2034;
	public static final int DEL_COMMENT_SUCCESS = 2041;
	public static final int DEL_COMMENT_FAILURE = 2042;
	public static final int DEL_COMMENT_NOT_EXIST = 2043;
	public static final int DEL_COMMENT_WRONG_AUTH = 2044;

	// 圈子，消息提示隐藏操作按钮
	public static final int FEED_MESSAGE_HIDE_DEL_BTN = 2101;
	/**
	 * FEED_MESSAGE_RESET_DATA is 2100 even though it is declared after 2101, and the delete
	 * results 2102 and 2103 continue the same range.
	 */
	public static final int FEED_MESSAGE_RESET_DATA = 2100;

	// 从消息界面删除feed ，评论或者赞
	public static final int FEED_MESSAGE_DELETE_SUCCESS = 2102;
	public static final int FEED_MESSAGE_DELETE_FAILURE = 2103;

	// 参数类型
	public static final String FEED_SMALL_IMAGE_NOT_DOWNLOAD = "feed_small_image_not_down";

	/**
	 * These are string values, not int codes like the feed results above, so they must be compared
	 * with equals rather than by number.
	 */
	public static final String FEED_IMAGE_PREVIEW_NOT_DOWNLOAD = "feed_image_preview_not_download";
	public static final String FEED_IMAGE_PREVIEW_LOAD_FAILURE = "feed_image_preview_load_failure";

	/**
	 * These two keys are final, unlike the earlier SP_* keys, so they are compile-time constants.
	 */
	public static final String SP_GLOBAL_SCREEN_WIDTH = "globalscreenwidth";
	public static final String SP_GLOBAL_SCREEN_HEIGHT = "globalscreenheight";

	/*************************************** 全局通用文件格式 *********************************************/
	// 图片
	public static final String[] PIC_SUFFIX = { ".jpg", ".bmp", };
	// 音频
	public static final String[] AUDIO_SUFFIX = { ".amr", ".mp3" };
	// 视频
	public static final String[] VIDIO_SUFFIX = { ".mp4", ".rm" };
	// 文档
	public static final String[] DOC_SUFFIX = { ".doc", ".docx" };

	/*************************************** 全局通用文件格式 *********************************************/
	// 全局保存数据路径的名字
	public final static String PICTURE_SAVE_DIR = "picture";

}
