/*
 * Keeps the ordered list of chat item views behind a chat list, each one built from a Chat by the
 * shared ChatItemViewFactory. setMsgList rebuilds the whole list, addItem and appendItem add at
 * the end, and insertItem places an item by time and then by id. Lookups scan by chat id or by
 * file-transfer id and return -1 when nothing matches. getItemList returns the live list, so
 * callers share it.
 */
package com.ixvitro.bqpublic.activity.chat;

import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatItemViewFactory;
import com.ixvitro.bqpublic.activity.chat.chatadapter.IChatItem;
import com.ixvitro.bqpublic.entity.Chat;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapterModel {

	private List<IChatItem> itemList = new ArrayList<IChatItem>();
	private ChatItemViewFactory factory;

	public ChatAdapterModel() {
		factory = ChatItemViewFactory.getInstance();
	}

	public List<IChatItem> getItemList() {
		return this.itemList;
	}

	public IChatItem getItem(int position) {
		return this.itemList.get(position);
	}

	public int getSize() {
		return this.itemList.size();
	}

	public void setMsgList(List<Chat> msgList) {
		this.itemList.clear();
		// msgList is locked only while it is iterated, so other code synchronizing on the same
		// list cannot change it mid-copy. itemList is cleared before the lock is taken.
		synchronized (msgList) {
			for (Chat pc : msgList) {
				addItem(pc);
			}
		}
	}

	public void addItem(Chat pc) {
		IChatItem item = factory.createChatItemView(pc);
		this.itemList.add(item);
	}

	public void insertItem(Chat sc) {
		IChatItem item = factory.createChatItemView(sc);
		int pos = getItemInsertPos(sc);
		this.itemList.add(pos, item);
	}

	public void appendItem(Chat sc) {
		IChatItem item = factory.createChatItemView(sc);
		this.itemList.add(item);
	}

	/**
	 * Scans from the end and returns the slot just after the last item that is older than sc, or
	 * that has the same time and a smaller id. For example, with times [10,20,30] and sc.time 25,
	 * index 2 fails and index 1 matches, so the result is 2. If no item is older, 0 puts sc first.
	 */
	private int getItemInsertPos(Chat sc) {

		int size = this.itemList.size();
		for (int index = size - 1; index >= 0; index--) {
			IChatItem item = this.itemList.get(index);
			if (sc.time > item.getTime().getTime()) {
				return index + 1;
			} else if (sc.time == item.getTime().getTime() && sc.id > this.itemList.get(index).getId()) {
				return index + 1;
			}
		}
		return 0;
	}

	public int getPosByChatId(int chatId) {
		int size = this.itemList.size();
		for (int index = 0; index < size; index++) {
			if (this.itemList.get(index).getId() == chatId) {
				return index;
			}
		}

		return -1;
	}

	public void removeItemByChatId(long chatId) {
		int size = this.itemList.size();
		// 倒序遍历，删除后不影响后续下标
		for (int i = size - 1; i >= 0; i--) {
			// Every item with this id is removed, not just the first.
			if (this.itemList.get(i).getId() == chatId) {
				this.itemList.remove(i);
			}
		}
	}

	public void removeItem(IChatItem item) {
		this.itemList.remove(item);
	}

	public int getFileItemPosByfileId(long id) {
		int size = this.itemList.size();
		for (int index = 0; index < size; index++) {
			IChatItem item = this.itemList.get(index);
			// Each item is cast to AbsChatItem, so an item of any other type throws
			// ClassCastException here.
			AbsChatItem imageItem = (AbsChatItem) item;
			if (imageItem.getFileTrans() != null && id == imageItem.getFileTrans().id) {
				return index;
			}
		}

		return -1;
	}
}
