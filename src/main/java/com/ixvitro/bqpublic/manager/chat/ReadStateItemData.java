/*
 * Plain holder of a creator id, chat id and sid.
 */
package com.ixvitro.bqpublic.manager.chat;

public class ReadStateItemData {

	public long createId;
	public long chatId;

	// 读取指定sid后的数据 >
	public long sid;

	@Override
	public String toString() {
		return "singleData [createId=" + createId + ", chatId=" + chatId
				+ ", sid=" + sid + "]";
	}
}
