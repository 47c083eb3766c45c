/*
 * Keeps a static, sorted list of Chat objects, loaded from ChatDB and then updated by matching id.
 * initData loads only while the list is empty. updateSinglePicChatList returns null until the list
 * holds an entry; after that it appends a new chat or merges into the cached one, then re-sorts.
 * Loads, appends and merges lock the list; size, getItem and clearCache do not.
 */
package com.ixvitro.bqpublic.cache;

import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.entity.Chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 图片对话缓存
 */
public class PicChatCache {
	private static final Logger logger = Logger.getLogger("");
	
    private static List<Chat> singlePicChatList = new ArrayList<Chat>();
    
    
    /**
     * 初始化对话缓存
     */
    public static void initData() {
    	logger.info("initData");
    	
		// Emptiness is the init marker, so an empty table triggers a database load on every call.
		if (!isInitCache()) {

			logger.debug("initData() from db...");

			ChatDB chatDB = new ChatDB();
			List<Chat> chatList = new ArrayList<Chat>();
			chatDB.beginTransaction();
			// A failed load prints the exception and leaves chatList empty, so the cache stays
			// uninitialised.
			try {
				chatList = chatDB.loadPicChatByBasechat();
				chatDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				chatDB.endTransaction();
			}

			synchronized (singlePicChatList) {
				singlePicChatList.clear();
				singlePicChatList.addAll(chatList);
				// Collections.sort requires Chat to be Comparable; getItem indexes follow this
				// order, not load order.
				Collections.sort(singlePicChatList);
			}
		}
    }
    
    public static void clearCache(){
    	singlePicChatList.clear();
    	singlePicChatList.removeAll(singlePicChatList);
    }
    
    /**判断缓存中是否已经初始化了
     * @return boolean
     */
    public static boolean isInitCache() {
    	return size()>0?true:false;
    }
    
    public static int size() {
    	return singlePicChatList.size();
    }
    
    /**
     * Throws IndexOutOfBoundsException for a page outside 0..size()-1.
     */
    public static Chat getItem(int page) {
    	return singlePicChatList.get(page);
    }
    
    /**根据对话来更新对话缓存，缓存未初始化时返回null
     * @param sc
     * @return Chat
     */
    public static Chat updateSinglePicChatList(Chat sc) {
    	
    	logger.debug("updateSinglePicChatList()...");
    	
    	Chat singleChat = null;
    	if (isInitCache()) {
    		
    		logger.debug("updateSinglePicChatList() from chat...");
    		
    		synchronized (singlePicChatList) {
            	singleChat = getPicChat(sc);
            	//不存在就添加
            	if(singleChat == null){
            		addPicChat(sc);
            		singleChat = sc;
            	}else{
            		singleChat.updateSelf(sc);
            	}
            	Collections.sort(singlePicChatList);
            }
    	}
    	
    	return singleChat;
    	
    }
    
    /**把该对话添加到集合末尾
     * @param sc
     */
    public static void addPicChat(Chat sc) {
    	synchronized (singlePicChatList) {
    		// curPage is the index at append time, e.g. 3 with three chats cached; the sort in
    		// updateSinglePicChatList may then move the chat.
    		sc.curPage = size();
    		singlePicChatList.add(sc);
		}
    }
    
    /**根据对话id，获取缓存中的chat对象
     * @param singleChat
     * @return Chat
     */
    public static Chat getPicChat(Chat singleChat) {
    	synchronized (singlePicChatList) {
    		for (Chat chat : singlePicChatList) {
        		// Returns the first cached chat with the same id, or null.
        		if (chat.id == singleChat.id) {
        			return chat;
        		}
        	}
		}
    	return null;
    }
}
