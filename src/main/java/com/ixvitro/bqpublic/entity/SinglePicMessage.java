/*
 * Holds one picture-and-text item pushed with a message: title, cover URL, summary and link, tied
 * to a message table row through chatId.
 */
package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * Bxm推送的图文消息
 */
public class SinglePicMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;

	public long chatId; //消息表的 id

	public String title;// 标题
	public String cover; // 封面 url

	public String summary; //摘要
	public String link;

	/**
	 * Title and summary start as empty strings, but cover and link stay null.
	 */
	public SinglePicMessage() {
		title = "";
		summary = "";
	}

	public SinglePicMessage(String title, String cover, String summary,
							String link) {
		super();
		this.title = title;
		this.cover = cover;
		this.summary = summary;
		this.link = link;
	}

	@Override
	public String toString() {
		return "SinglePicMessage [id=" + id + ", chatId=" + chatId + ", title="
				+ title + ", cover=" + cover + ", summary=" + summary + ", link="
				+ link + "]";
	}

}
