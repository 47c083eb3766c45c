/*
 * Holds a pushed video item: name, description, size, duration in seconds, two cover fields and
 * the video link, keyed to a message by chatId. The no-argument constructor sets only name and
 * description, to empty strings. The full constructor leaves id and chatId at 0, for the caller to
 * set.
 */
package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * BXM推送消息：视频
 */
public class VideoMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;

	public long chatId;

	public String name; // 视频名称

	public String description; //描述和注释

	public long size; //视频体积
	public long duration; // 播放时长，秒数

	public String cover; // 视频封面 任意
	public String picLink; //视频封面 任意
	public String videoLink; //视频链接

	
	public VideoMessage() {
		name = "";
		description = "";
	}

	public VideoMessage(String name, String description, long size,
			long duration, String cover, String picLink, String videoLink) {
		super();
		this.name = name;
		this.description = description;
		this.size = size;
		this.duration = duration;
		this.cover = cover;
		this.picLink = picLink;
		this.videoLink = videoLink;
	}

	@Override
	public String toString() {
		return "VideoMessage [id=" + id + ", chatId=" + chatId + ", name=" + name
				+ ", description=" + description + ", size=" + size
				+ ", duration=" + duration + ", cover=" + cover + ", picLink="
				+ picLink + ", videoLink=" + videoLink + "]";
	}

}
