/*
 * Holds the text body of a pushed message, linked to its message row by chatId; the no-argument
 * constructor leaves content null.
 */
package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * Bxm推送消息的 文本内容
 */
public class TextMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;

	public long chatId; //消息表的 id

	public String content;

	public TextMessage(String content) {
		super();
		this.content = content;
	}

	public TextMessage() {
	}

	@Override
	public String toString() {
		return "TextMessage [id=" + id + ", chatId=" + chatId + ", content="
				+ content + "]";
	}

}
