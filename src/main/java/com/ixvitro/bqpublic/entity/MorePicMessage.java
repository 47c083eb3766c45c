/*
 * One article inside a multi-picture message: several rows share the parent chatId, and rank
 * orders them.
 */
package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

public class MorePicMessage implements Serializable ,Comparable<MorePicMessage>{
	
	private static final long serialVersionUID = 1L;
	
	/*子消息的id */
	public long id;
	/*父消息的chatId 多图消息关联chatId的外键，因为单子消息是写一条记录，而多图消息是写多条记录 */
	public long chatId;
	/*消息标题 */
	public String title;
	/*消息封面图链接 */
	public String cover;
	/*消息排序*/
	public short rank;
	/*消息内部链接 */
	public String link;
	
	public MorePicMessage() {
		super();
	}
	
	public MorePicMessage(String title, String cover, short rank, String link) {
		super();
		this.title = title;
		this.cover = cover;
		this.rank = rank;
		this.link = link;
	}

	

	@Override
	public String toString() {
		// rank is printed under the label order.
		return "MorePicMessage [id=" + id + ", chatId=" + chatId + ", title="
				+ title + ", cover=" + cover +  ", order="
				+ rank + ", link=" + link +  "]";
	}

	@Override
	public int compareTo(MorePicMessage another) {
		// Shorts widen to int, so the subtraction cannot overflow; rank 1 against rank 3 gives -2.
		return this.rank - another.rank;
	}
	
	
}
