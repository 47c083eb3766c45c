/*
 * Defines the protocol's numeric command codes as short constants and gathers a subset of them in
 * CMDS_SET. Codes come in CMDG/CMDS pairs, mostly on neighbouring numbers, grouped by feature:
 * login and heartbeat, contacts, text and files, message sync, visitor chat, and a 20000 block for
 * attachments and login codes. Several names share one number, so any lookup by value sees only
 * the number, not the name.
 */
package com.ixvitro.bqpublic.common;

import java.util.HashSet;
import java.util.Set;

public class CommandConstant {
	
	/**
	 * 289 (CMDG_FILE_SENDOFFLINE_MJIA_VISITOR) is the highest code below the 20000 block, so every
	 * such code is less than this value; the 20000-range codes are not.
	 */
	public static final short CMDS_MAX = 290 ;
	
	/**
	 * No other constant here uses 0.
	 */
	public static final short CMDS_NONE = 0 ;
	/**
	 * The login pair runs the other way round from logout: per the comments, CMDS_LOGIN (4) is the
	 * request and CMDG_LOGIN (3) the answer, while logout is CMDG 5 then CMDS 6.
	 */
	public static final short CMDS_LOGIN = 4 ;	/**< 登录请求 */
	public static final short CMDG_LOGIN = 3 ;	/**< 登录应答 */
	public static final short CMDG_LOGOUT = 5 ;	/**< 登出请求 */
	public static final short CMDS_LOGOUT = 6 ;	/**< 登出应答 */
	public static final short CMDG_HEARTBEAT = 7 ;	/**< 心跳请求 */
	public static final short CMDS_HEARTBEAT = 8 ;	/**< 心跳应答 */
	/**
	 * Shares 8 with CMDS_HEARTBEAT, and CMDG_NEW_MAIL shares 9 with CMDG_CONTACT_SELECT; a switch
	 * cannot list both names of one number, because duplicate case labels do not compile.
	 */
	public static final short CMDS_NEW_MAIL = 8 ;	/**< 新邮件 */
	public static final short CMDG_NEW_MAIL = 9 ;	/**< 新邮件通知 */
	public static final short CMDG_CONTACT_SELECT = 9 ;	/**< 联系人查询请求 */
	public static final short CMDS_CONTACT_SELECT = 10 ;	/**< 联系人查询应答 */
	/**
	 * This pair is reversed (request 15, result 14); 14 is also CMDS_CONTACT_STATE and 15 also
	 * CMDG_CONTACT_STATE_UPDATE.
	 */
	public static final short CMDG_UNREAD_MAIL = 15 ;	/**< 获取未读邮件 */
	public static final short CMDS_UNREAD_MAIL = 14 ;	/**< 获取未读邮件结果 */
	public static final short CMDG_CONTACT_UPDATE = 11 ;	/**< 联系人推送请求 */
	public static final short CMDS_CONTACT_UPDATE = 12 ;	/**< 联系人推送应答 */
	/**
	 * 12 is also CMDS_CONTACT_UPDATE and 13 (CMDS_HEART_EX) is also CMDG_CONTACT_STATE.
	 */
	public static final short CMDG_HEART_EX = 12 ;	/**< 心跳请求 */
	public static final short CMDS_HEART_EX = 13 ;	/**< 心跳应答 */
	public static final short CMDG_CONTACT_STATE = 13 ;	/**< 联系人状态查询请求 */
	public static final short CMDS_CONTACT_STATE = 14 ;	/**< 联系人状态查询应答 */
	public static final short CMDG_TEXT_SEND = 17 ;	/**< 文本短消息发送请求 */
	public static final short CMDS_TEXT_SEND = 18 ;	/**< 文本短消息发送结果 */
	public static final short CMDG_TEXT_OFFLINE = 19 ;		/**< 离线文本短消息请求 */
	public static final short CMDS_TEXT_OFFLINE = 20 ;		/**< 离线文本短消息通知 */
	/**
	 * Equal to CMDS_TEXT_OFFLINE (20), just as CMDG_MAIL_LOGOUT below equals CMDG_CHAT_ADD (21).
	 */
	public static final short CMDS_PUSH_MESSAGE = 20 ;  /*推送的消息 row = msgid*/
	public static final short CMDG_CHAT_ADD = 21 ;	/**< 创建对话请求 */
	public static final short CMDS_CHAT_ADD = 22 ;	/**< 创建对话应答 */
	public static final short CMDG_MAIL_LOGOUT = 21 ;	/**< 邮件帐号注销请求，注销后无法接收到通过设备客户端登录用户的对外邮件,但仍能继续登录聊吧 */
	public static final short CMDG_CHAT_EXIT = 23 ;	/**< 退出对话请求 */
	public static final short CMDS_CHAT_EXIT = 24 ;	/**< 退出对话响应 */
	/**
	 * These avatar answers sit out of order; their requests are CMDG_AVATAR_SELECT 37 and
	 * CMDG_AVATAR_UPDATE 39, each one below its answer.
	 */
	public static final short CMDS_AVATAR_SELECT = 38 ;	/**< 头像查询应答 */
	public static final short CMDS_AVATAR_UPDATE = 40 ;	/**< 头像更新应答 */
	public static final short CMDG_FILE_SEND = 25 ;	/**< 文件发送请求 */
	public static final short CMDS_FILE_SEND = 26 ;	/**< 文件发送结果 */
	public static final short CMDG_FILE_CANCEL = 27 ;	/**< 文件取消发送请求 */
	public static final short CMDS_FILE_CANCEL = 28 ;	/**< 文件取消发送响应 */
	public static final short CMDG_FILE_RECV = 29 ;		/**< 文件接收请求 */
	public static final short CMDS_FILE_RECV = 30 ;		/**< 文件接收响应 */
	public static final short CMDG_CONNECT = 31 ;		/**< 路由服务器连接请求 */
	public static final short CMDS_CONNECT = 32 ;		/**< 路由服务器连接应答 */
	public static final short CMDG_FILE_SEND_GROUP = 33 ;	/**< 群发文件请求 */
	public static final short CMDS_FILE_SEND_GROUP = 34 ;	/**< 群发文件应答 */
	public static final short CMDG_SERVERS = 35 ;	/**< 服务器列表请求 */
	public static final short CMDS_SERVERS = 36 ;	/**< 服务器列表获取 */
	public static final short CMDG_AVATAR_SELECT = 37 ;	/**< 头像查询请求 */
	public static final short CMDG_AVATAR_UPDATE = 39 ;	/**< 头像更新请求 */
	public static final short CMDG_FILE_SENDOFFLINE = 41 ;	/**< 移动发送离线文件请求 */
	public static final short CMDS_FILE_SENDOFFLINE = 42 ;	/**< 移动发送离线文件响应 */
	public static final short CMDG_FILE_SENDOFFLINE_GROUP = 43 ;	/**< 移动发送群离线文件请求 */
	public static final short CMDS_FILE_SENDOFFLINE_GROUP = 44 ;	/**< 移动发送群离线文件响应 */
	/**
	 * The visitor message codes fill 282 to 289: three request/answer pairs, then 288 and 289 as
	 * single requests; location 280 comes after them.
	 */
	public static final short CMDG_VISITOR_MESSAGE_GET = 282;		/**< 获取访客聊天记录*/
	public static final short CMDS_VISITOR_MESSAGE_GET = 283; 		/**<返回访客聊天记录*/
	public static final short CMDG_VISITOR_MESSAGE_ID_GET = 284;		/**< 获取访客聊单号*/
	public static final short CMDS_VISITOR_MESSAGE_ID_GET = 285; 		/**< 返回访客聊单号*/
	public static final short CMDG_VISITOR_MESSAGE_GET_BY_ID = 286;		/**<获取根据id访客聊天记录*/
	public static final short CMDS_VISITOR_MESSAGE_GET_BY_ID = 287; 		/**<返回根据id访客聊天记录*/
	public static final short CMDG_FILE_SENDOFFLINE_MJIA_COMMON_FILE = 288;	    /**< 移动发送离线文件请求—-常用文件 */
	public static final short CMDG_FILE_SENDOFFLINE_MJIA_VISITOR = 289;	    /**< 移动发送离线文件请求—-访客 */
	public static final short CMDG_LOCATION_SEND = 280; /**< 发送位置信息 */
	
	public static final short CMDG_CONTACT_DELSELECT = 67 ;    /**< 退出群请求 */
	public static final short CMDS_CONTACT_DELSELECT = 68 ;    /**< 推出群请求应答 */
	public static final short CMDG_TEXT_SEND_NOPIC = 74 ;	/**< 无图对话短消息发送请求 */
	public static final short CMDS_TEXT_SEND_NOPIC = 75 ;	/**< 无图对话短消息发送结果 */
	public static final short CMDG_GET_PIC = 76 ;	/**< 获取图片请求 */
	public static final short CMDS_GET_PIC = 77 ;	/**< 获取图片应答 */
	/**
	 * The extended login pair reuses 10 and 11, which are also CMDS_CONTACT_SELECT and
	 * CMDG_CONTACT_UPDATE.
	 */
	public static final short CMDG_LOGIN_EX = 10 ;		/**< 登录请求扩展 */
	public static final short CMDS_LOGIN_EX = 11 ;		/**< 登录应答扩展 */

	public static final short CMDG_ONLINE_LIST = 94 ;		/**< 在线列表请求 */
	public static final short CMDS_ONLINE_LIST = 95 ;		/**< 在线列表应答 */
	public static final short CMDG_ENFORCE_LOGOUT = 96 ;		/**< 强制推出请求 */
	public static final short CMDS_ENFORCE_LOGOUT = 97 ;		/**< 强制推出应答 */
	public static final short CMDS_SESSION_NOT_EXIST = 110 ;		/**< 会话不存在 */

	public static final short CMDG_MEDIA_SINGLE_INVITE = 155 ;
	public static final short CMDG_MEDIA_SINGLE_ANSWER = 156 ;

	public static final short CMDG_GET_VISITOR_INFO = 244 ;	/**< 浏览器端获取访客信息，事件（页面来访追踪） */	
	public static final short CMDS_GET_VISITOR_INFO = 245 ;
	public static final short CMDG_SEND_ACK = 243 ;			/**< 确认发送成功 */
	public static final short CMDG_PUBLIC_REPLY_SELECT = 266 ;	/**< 查询公共留言通知 */
	public static final short CMDS_PUBLIC_REPLY_SELECT = 267 ;	/**< 查询公共留言 */

	public static final short CMDG_VISITOR_CHAT_CHANGE = 250 ;	/**< 修改当前对话 */
	public static final short CMDS_VISITOR_CHAT_CHANGE = 251 ;	/**< 修改当前对话*/
	public static final short CMDG_VISITOR_LOCATION = 252 ;	/**< 请求获取浏览器位置信息 */
	public static final short CMDS_VISITOR_LOCATION = 253 ;	/**< 返回浏览器位置信息 */
	public static final short CMDG_TEXT_INPUTING = 254 ;	/**< 请求获取浏览器输入状态*/
	public static final short CMDS_TEXT_INPUTING = 255 ;	/**< 返回浏览器输入状态 */
	public static final short CMDG_VISITOR_WAIT_NUM_SELECT = 248 ;	/**< 请求接待中和待接待人数 */
	public static final short CMDS_VISITOR_WAIT_NUM_SELECT = 249 ;	/**< 返回接待中和待接待人数 */
	public static final short CMDG_VISITOR_STATE_SELECT = 256 ;	/**< 请求访客状态 */
	public static final short CMDS_VISITOR_STATE_SELECT = 257 ;	/**< 返回访客状态 */
	public static final short CMDS_VISITOR_CHAT_NOTIFY = 259 ;	/**< 发起对话通知 */
	public static final short CMDG_PRIVATE_REPLY_SELECT = 264 ;	/**< 查询私人留言通知 */
	public static final short CMDS_PRIVATE_REPLY_SELECT = 265 ;	/**< 查询私人留言 */
	public static final short CMDG_VISITOR_INFO_UPDATE = 246 ;
	public static final short CMDS_VISITOR_INFO_UPDATE = 247 ;	/**< 推送角色信息 */
	public static final short CMDS_CONTACT_SELF_STATE_UPDATE = 85 ;	/**< 推送角色自己的状态 */
	

	/**
	 * Here the CMDS code (205) is one above its CMDG partner (204), as in the single-contact pair
	 * 173/172 below.
	 */
	public static final short CMDS_CONTACT_CONF_SELECT_MULTIPLE = 205 ;	/**< 查询多个联系人状态，代替所有的联系人状态查询请求 */
	public static final short CMDG_CONTACT_CONF_SELECT_MULTIPLE = 204 ;	
	
	public static final short CMDS_CONTACT_CONF_SELECT = 173 ;	/**< 查询单个联系人状态应答 */
	public static final short CMDG_CONTACT_CONF_SELECT = 172 ;
	
	public static final short CMDG_CONTACT_CONF = 170 ;			/**< 更新所有联系人请求 */
	public static final short CMDS_CONTACT_CONF = 171 ;			/**< 更新所有联系人请求 */
	/**
	 * The sync codes run from 209 to 218, each CMDG on an odd number and its CMDS one above it.
	 */
	public static final short CMDG_MESSAGE_SYNC_LIST = 211;      /*消息同步通知请求*/
	public static final short CMDG_MESSAGE_SYNC = 209;      /*消息同步请求*/
	public static final short CMDS_MESSAGE_SYNC_LIST = 212;      /*消息同步通知响应*/
	public static final short CMDS_MESSAGE_SYNC = 210;      /*消息同步响应*/
	
	public static final short CMDS_NONE_SID = 208;       /*消息错误响应*/
	
	public static final short CMDG_MESSAGE_READ_STATE_SYNC = 217;      /*消息同步通知请求*/
	public static final short CMDG_MESSAGE_GET = 213;     /*消息获取请求*/
	public static final short CMDS_MESSAGE_GET = 214;     /*消息获取响应*/
	
	public static final short CMDG_READ_STATE_SET = 215;     /*已读状态设置*/
	public static final short CMDS_READ_STATE_SET = 216;     /*已读状态设置响应*/
	public static final short CMDS_MESSAGE_READ_STATE_SYNC = 218;     /*已读状态同步*/
	
	public static final short CMDG_SERVERS2 = 222;     /*获取服务器地址列表请求*/
	public static final short CMDG_FILE_SENDOFFLINE_PC = 224;     /*移动发送离线文件请求*/
	public static final short CMDG_FILE_SENDOFFLINE_ANDROID = 225;     /*移动发送离线文件应答*/
	public static final short CMDS_SYNC_NOTIFY = 165;      /*联系人信息同步通知*/
	
	
	public static final short CMDS_CONTACT_ADD_NOTIFY = 118;      /*联系人添加履历同步通知*/
	public static final short CMDS_CONTACT_SEND_PROHIBITED_NOTIFY = 121;     /**< 联系人禁止发言通知 */
	public static final short CMDS_CONTACT_SEND_FILE_PROHIBITED_NOTIFY = 240;     /**< 联系人禁止发文件通知 */
	public static final short CMDS_CONTACT_SEND_UNPROHIBITED_NOTIFY = 122;     /**< 联系人取消禁止发言通知 */
	public static final short CMDS_CONTACT_SEND_FILE_UNPROHIBITED_NOTIFY = 241;     /**< 联系人取消禁止发文件通知 */
	public static final short CMDS_OFFLINE_MSG_END = 123;       /**< 离线信息发送结束 */
	
	public static final short CMDS_CONTACT_STATE_UPDATE = 16;     
	public static final short CMDG_CONTACT_STATE_UPDATE = 15;     
	
	

	public static final short CMDS_FILERECVMEM_UPDATE = 112 ;	//接收哪些用户 获取离线文件信息数据异步通知
	public static final short CMDG_FILERECVMEM_UPDATE = 111 ;	
	
	public static final short CMDG_TEXT_SEND_FROM_WEB_VISITOR = 272;	//浏览器访客发信息
	
	public static final short CMDG_TEXT_SEND_FROM_WEIXIN_VISITOR = 274;	//微信访客发信息
	public static final short CMDG_TEXT_SEND_FROM_APP_VISITOR = 276;	//app访客发信息
	
	
	public static final short CMDG_TEXT_SEND_TO_VISITOR = 270;	//用户给访客发信息
	
	
	/**
	 * The attachment block starts at 20000, far above CMDS_MAX; each request is even and its
	 * answer the next odd number. All still fit a short (max 32767).
	 */
	public static final short CMDG_ATTACH_LOGIN = 20000;		/**< 附件登录请求 */
	public static final short CMDS_ATTACH_LOGIN = 20001;		/**< 附件登录请求 */
	public static final short CMDG_ATTACH_RECV = 20002;		/**< 接收附件请求，有数据回传 */
	public static final short CMDS_ATTACH_RECV = 20003;		/**< 接收附件请求，有数据回传 */
	public static final short CMDG_ATTACH_SEND = 20004;		/**< 发送附件请求，有数据回传 */
	public static final short CMDS_ATTACH_SEND = 20005;		/**< 发送附件请求，有数据回传 */
	
	public static final short CMDS_BIG_AVATAR_UPDATE = 128;		//推送大头像
	public static final short CMDG_BIG_AVATAR_UPDATE = 127;
	
	/**
	 * 20005 equals CMDS_ATTACH_SEND, and 20003 below equals CMDS_ATTACH_RECV, so these must be
	 * told apart by something other than the number.
	 */
	public static final short CMDG_CHECK_LOGIN_CODE = 20005 ;       //验证获取到的验证码对错
	
	public static final short CMDG_SEND_LOGIN_CODE = 20003 ;   //发送验证码给相应的IM
	
	/**
	 * 20006 to 20009 continue the high block, with no CMDS partners declared in this class.
	 */
	public static final short CMDG_EPOLLIN = 20008 ;
	
	
	public static final short CMDG_WRITEFILE = 20006 ;
	
	//正常信息 获取到 该用户对应的整个历史数据
	public static final short CMDG_READFILE = 20007 ;
	
	public static final short CMDG_SET_TYPE = 20009 ;
	
	
	/**
	 * A HashSet of boxed Short; contains() matches only a Short argument, because an int boxes to
	 * Integer, which never equals a Short. For example, contains(14) is false while
	 * contains((short) 14) is true.
	 */
	public static final Set<Short> CMDS_SET = new HashSet<Short>();
	static {
		// Runs once at class load: 37 adds of 37 different numbers, mixing CMDG and CMDS names.
		// Only the value is kept, so 10 here also matches CMDS_CONTACT_SELECT.
		CMDS_SET.add(CommandConstant.CMDG_LOGIN_EX);
		// 12 also stands for CMDG_HEART_EX, and 14 on the next line also for CMDS_CONTACT_STATE.
		CMDS_SET.add(CommandConstant.CMDS_CONTACT_UPDATE);
		CMDS_SET.add(CommandConstant.CMDS_UNREAD_MAIL);
		CMDS_SET.add(CommandConstant.CMDG_TEXT_SEND);
		// 20 also covers CMDS_PUSH_MESSAGE, and 21 on the next line also covers CMDG_MAIL_LOGOUT.
		CMDS_SET.add(CommandConstant.CMDS_TEXT_OFFLINE);
		CMDS_SET.add(CommandConstant.CMDG_CHAT_ADD);
		CMDS_SET.add(CommandConstant.CMDG_FILE_SENDOFFLINE_GROUP); 
		CMDS_SET.add(CommandConstant.CMDS_CONTACT_DELSELECT); 
		CMDS_SET.add(CommandConstant.CMDG_TEXT_SEND_NOPIC); 
		CMDS_SET.add(CommandConstant.CMDS_GET_PIC);
		
		CMDS_SET.add(CommandConstant.CMDS_ONLINE_LIST);
		
		// 消息 联系人频道 ID 同步
		CMDS_SET.add(CommandConstant.CMDS_MESSAGE_SYNC_LIST);
		CMDS_SET.add(CommandConstant.CMDS_MESSAGE_GET);
		CMDS_SET.add(CommandConstant.CMDG_READ_STATE_SET);
		CMDS_SET.add(CommandConstant.CMDS_MESSAGE_READ_STATE_SYNC);
		// 浏览器登陆用户
		CMDS_SET.add(CMDS_GET_VISITOR_INFO);
		// 确认发送成功
		CMDS_SET.add(CommandConstant.CMDG_SEND_ACK);

		// 联系人配置
		CMDS_SET.add(CommandConstant.CMDS_CONTACT_CONF_SELECT_MULTIPLE);
		CMDS_SET.add(CommandConstant.CMDS_CONTACT_CONF_SELECT);
		
		CMDS_SET.add(CommandConstant.CMDS_VISITOR_INFO_UPDATE);
		
		CMDS_SET.add(CommandConstant.CMDS_VISITOR_WAIT_NUM_SELECT);
		CMDS_SET.add(CommandConstant.CMDS_VISITOR_CHAT_CHANGE);

		CMDS_SET.add(CommandConstant.CMDG_TEXT_INPUTING);

		CMDS_SET.add(CommandConstant.CMDS_VISITOR_STATE_SELECT);
		CMDS_SET.add(CommandConstant.CMDS_VISITOR_CHAT_NOTIFY);

		CMDS_SET.add(CommandConstant.CMDS_PRIVATE_REPLY_SELECT);
		CMDS_SET.add(CommandConstant.CMDS_PUBLIC_REPLY_SELECT);
		
		// 移动发送离线文件的请求
		CMDS_SET.add(CommandConstant.CMDG_FILE_SENDOFFLINE_PC);

		// The four visitor text codes (270, 272, 274, 276) and location 280 join 288; 289 is not
		// added.
		CMDS_SET.add(CMDG_FILE_SENDOFFLINE_MJIA_COMMON_FILE);
		CMDS_SET.add(CommandConstant.CMDG_TEXT_SEND_FROM_WEB_VISITOR);
		CMDS_SET.add(CMDG_TEXT_SEND_FROM_WEIXIN_VISITOR);
		CMDS_SET.add(CMDG_TEXT_SEND_FROM_APP_VISITOR);
		CMDS_SET.add(CMDG_TEXT_SEND_TO_VISITOR);
		CMDS_SET.add(CommandConstant.CMDG_LOCATION_SEND);
		
		// Only the answers of the visitor message pairs are added (283, 285, 287), not the
		// requests 282, 284 and 286.
		CMDS_SET.add(CommandConstant.CMDS_VISITOR_MESSAGE_GET);	
		CMDS_SET.add(CommandConstant.CMDS_VISITOR_MESSAGE_ID_GET);
		CMDS_SET.add(CommandConstant.CMDS_VISITOR_MESSAGE_GET_BY_ID);
	}
	
}
