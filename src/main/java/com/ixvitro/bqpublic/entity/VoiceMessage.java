/*
 * Holds a pushed audio item with its file name, size, duration in milliseconds and remote link,
 * plus the local path recorded once it is downloaded. isRead and isOnServer are short flags, and
 * the no-argument constructor sets both to 0.
 */
package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * BXM推送消息：音频
 */
public class VoiceMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;

	public long chatId;

	public String name; // 音频文件名，包含后缀名
	public long size; // 音频文件大小

	public long duration; // 长度，毫秒数
	public String link; // 音频链接

	public String path; //本地路径，下载好后，在此记录
	public short isRead; // 是否读过
	public short isOnServer; // 是否服务器存在
		
	
	public VoiceMessage() {
		name = "";
		isRead = 0;
		isOnServer = 0;
	}

	/**
	 * id and chatId are not set here and stay 0 until assigned.
	 */
	public VoiceMessage(String name, long size, long duration, String link,
			String path, short isRead, short isOnServer) {
		super();
		this.name = name;
		this.size = size;
		this.duration = duration;
		this.link = link;
		this.path = path;
		this.isRead = isRead;
		this.isOnServer = isOnServer;
	}

	@Override
	public String toString() {
		return "VoiceMessage [id=" + id + ", chatId=" + chatId + ", name="
				+ name + ", size=" + size + ", duration=" + duration + ", link="
				+ link + ", path=" + path + ", isRead=" + isRead
				+ ", isOnServer=" + isOnServer + "]";
	}

}
