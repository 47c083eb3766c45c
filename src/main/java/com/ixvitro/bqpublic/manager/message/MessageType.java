/*
 * Defines the integer codes that tag each kind of chat message: one-to-one, multi-person and group
 * chats, offline files, calls, remote screenshot and file requests, and web and WeChat visitor
 * traffic. getChatFlagCount maps a code to 1 or 2, giving 2 to the multi-person kinds, and returns
 * 0 for any code it does not list.
 */
package com.ixvitro.bqpublic.manager.message;

/**
 * 消息类型
 */
public class MessageType {
	
	public static final int TYPE_SINGLE_CHAT 				= 1;//单聊（一对一）消息类型标识
	public static final int TYPE_MULTI_CHAT					= 2;//多人会话（智能会话）消息类型标识
	public static final int TYPE_GROUP_CHAT					= 3;//群聊类型标识
	public static final int TYPE_OFFLINEFILE_SINGLE			= 4;//单人模式类型标识
	public static final int TYPE_OFFLINEFILE_MULTI			= 5;//多人模式类型标识
	public static final int TYPE_MULTI_ADD_PAR				= 6;//智能会话添加其它人信息标识
	public static final int TYPE_MULTI_EXIT_PAR				= 7;//智能会话退出一个人信息标识
	
	
	/**
	 * Codes 8 onward are separated from 1 to 7, and several of them have no case in
	 * getChatFlagCount.
	 */
	public static final int TYPE_BROADCAST					= 8;//此为广播类型标识
	public static final int TYPE_SYSTEM_CHAT				= 9;//系统消息类型标识
	public static final int TYPE_OA_CHAT					= 10;//网关消息类型标识
	public static final int TYPE_FRIEND						= 11;//好友请求类型标识
	public static final int TYPE_SINGLE_CALL				= 12;//单人模式的远程呼叫类型标识
	public static final int TYPE_MULTI_CALL					= 13;//多人模式的远程呼叫类型标识
	public static final int TYPE_BQDATALINK_FILE_PC			= 14;//对应于开启远程截屏时，对方返回文件请求标识
	public static final int TYPE_BQDATALINK_FILE_ANDROID	= 15;//对应于开启远程发送文件时，对方返回的文件请求标识
	public static final int TYPE_BQDATALINK_FILE_IPHONE		= 16;//对应于开启远程发送文件时，对方返回的文件请求标识
	public static final int TYPE_GROUP_CHECK				= 17;//群组审核标识
	public static final int TYPE_BQDATALINK_PC				= 18;//发送远程截屏请求到PC端标识
	public static final int TYPE_BQDATALINK_ANDROID			= 19;//发送远程截屏请求到Android端标识
	public static final int TYPE_BQDATALINK_IPHONE			= 20;//发送远程截屏请求到IPhone端标识
	public static final int TYPE_OFFLINE_FILE_YD_PUBLIC		= 21;//分享功能通道接收数据类型标识
	public static final int TYPE_LOCATION					= 22;//收到位置回复消息标识
	public static final int TYPE_CONTACT_CARD				= 23;//收到名片消息标识
	public static final int TYPE_WEB_VISITOR_CHAT			= 24;//收到网页访客消息标识
	public static final int TYPE_VISITOR_OFFLINE_FILE		= 25;//网页访客-发文件标识
	public static final int TYPE_VISITOR_LOCATION			= 26;//网页访客-发位置标识
	public static final int TYPE_WEICHAT_VISITOR_CHAT       = 27;//微信公众号访客标识
	public static final int TYPE_VISITOR_CHAT               = 28;//公众号, 手机号访客标识
	public static final int TYPE_VISITOR_WX_OFFLINE_FILE	= 29;//微信公众号访客文件标识
	public static final int TYPE_VISITOR_WEB_OFFLINE_FILE	= 30;//网页google访客文件标识
	
	/**
	 * Returns 2 for TYPE_MULTI_CHAT, TYPE_OFFLINEFILE_MULTI, TYPE_MULTI_ADD_PAR,
	 * TYPE_MULTI_EXIT_PAR and TYPE_MULTI_CALL, and 1 for the other listed kinds. Codes without a
	 * case keep the initial 0: TYPE_BROADCAST (8), TYPE_SYSTEM_CHAT (9), TYPE_OA_CHAT (10),
	 * TYPE_FRIEND (11), codes 14 to 20 and TYPE_CONTACT_CARD (23).
	 */
	public static int getChatFlagCount(long mType) {
		int count=0;
		// The long is narrowed to int before matching, so only its low 32 bits count: 4294967297L
		// narrows to 1 and is treated as TYPE_SINGLE_CHAT.
		switch ((int)mType) {
			case MessageType.TYPE_SINGLE_CHAT:
				count=1;
				break;
			case MessageType.TYPE_MULTI_CHAT:
				count=2;
				break;
			case MessageType.TYPE_GROUP_CHAT:
				count=1;
				break;
			case MessageType.TYPE_OFFLINEFILE_SINGLE:
				count=1;
				break;
			case MessageType.TYPE_OFFLINEFILE_MULTI:
				count=2;
				break;
			case MessageType.TYPE_MULTI_ADD_PAR:
				count=2;
				break;
			case MessageType.TYPE_MULTI_EXIT_PAR:
				count=2;
				break;
			case MessageType.TYPE_MULTI_CALL:
				count=2;
				break;
			case MessageType.TYPE_SINGLE_CALL:
				count=1;
				break;
			case MessageType.TYPE_OFFLINE_FILE_YD_PUBLIC:
				count=1;
				break;
			case MessageType.TYPE_LOCATION:
				count=1;
				break;
			case MessageType.TYPE_WEB_VISITOR_CHAT:
				count=1;
				break;
			case MessageType.TYPE_VISITOR_OFFLINE_FILE:
				count=1;
				break;
			case MessageType.TYPE_VISITOR_LOCATION:
				count=1;
				break;
			case MessageType.TYPE_WEICHAT_VISITOR_CHAT:
				count=1;
				break;
			case MessageType.TYPE_VISITOR_CHAT:
				count=1;
				break;
			case MessageType.TYPE_VISITOR_WX_OFFLINE_FILE:
				count=1;
				break;
			case MessageType.TYPE_VISITOR_WEB_OFFLINE_FILE:
				count=1;
				break;
		}
		return count;
	}
}
