/*
 * Plain mutable holder with no logic beyond toString; every field is public and stays zero or
 * false until a caller fills it.
 */
package com.ixvitro.bqpublic.entity;

/** 最近sid和消息id用于请求离线消息 */
public class RecentSid {

	public long createId;
	public long chatId;//查询离线消息时使用，，--最大聊天记录的messageId--该类型消息的接收方msgId
	public long sendSid;//发送消息最大消息的sid
	public long recvSid;//接收消息最大消息的sid
	public long msgType;//最大消息类型
	public boolean isRead;//是否已经读取

	@Override
	public String toString() {
		return "RecentSid [createId=" + createId + ", chatId=" + chatId
				+ ", sendSid=" + sendSid + ", recvSid=" + recvSid
				+ ", msgType=" + msgType + ", isRead=" + isRead + "]";
	}
	
}
