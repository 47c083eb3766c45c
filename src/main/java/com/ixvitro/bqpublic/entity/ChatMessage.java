/*
 * Holds one chat record: ids, sender, read flag and content, with chatType taking one of the TYPE_
 * constants, whose values are not in declaration order (TYPE_FILE is 4 but declared after 6).
 * FileTranslation.getFileDir compares a parsed type against TYPE_FILE and TYPE_COMMON_FILE to send
 * general files to the other directory, while every other code goes to AttachUtil.
 */
package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

//一条聊天记录
public class ChatMessage implements Serializable {

	/**
	 * Keeping this value fixed lets records serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -8438969354281783993L;
	/* 消息id */
	public long id;
	public long rev_sid;// Sid 端条码
	public long send_sid;// Sid
	public long baseChatId;
	/* 玩家 */
	public String style;
	// 类型
	public short chatType;
	// 玩家
	public long sender;
	// 已读未读
	public boolean state;
	/* 消息内容 */
	public String content;
	// 文本
	public static final short TYPE_TEXT = 0;
	// 图片
	public static final short TYPE_PIC = 1;
	// 语音
	public static final short TYPE_VOICE = 2;
	// 视频
	public static final short TYPE_VIDEO = 3;
	//小图
	public static final short TYPE_SMALL_PIC =5 ;
	//通用图片
	public static final short TYPE_COMMON_PIC =6;
	//文件
	public static final short TYPE_FILE=4;
	//普通文件
	public static final short TYPE_COMMON_FILE=7;
	
	// 本地聊天类型：发给客服 =0
	public static final short LOCAL_CHATTYPE_TO_KF = 0;
	
	// 标识（转离线）
	public static final short SERVER_TYPE_SINGLE = 1;
	//发送时间
	public long logTime;

	
	public static final short LOCAL_TYPE_MIN_VALUE = 10;

	public ChatMessage() {
		super();
	}

	@Override
	public String toString() {
		return "ChatMessage [id=" + id + ", rev_sid=" + rev_sid + ", send_sid="
				+ send_sid + ", baseChatId=" + baseChatId + ", style=" + style
				+ ", content=" + content + ", logTime=" + logTime
				+ ", state=" + state + ", chatType=" + chatType + ", sender="
				+ sender + "]";
	}

	
}
