/*
 * Keeps the unread count in one process-wide instance and pushes every change to the registered
 * listeners on the caller's thread. Deleting all records wipes the database and the picture cache,
 * then resets the count so listeners hear zero.
 */
package com.ixvitro.bqpublic.activity.main;

import com.ixvitro.bqpublic.cache.PicChatCache;
import com.ixvitro.bqpublic.database.ChatDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服聊天的未读消息数和聊天记录
 */
public class VKFChatManager {
    private static final VKFChatManager instance = new VKFChatManager();
    private final List<IVKFChatListener> listeners = new ArrayList<IVKFChatListener>();
    private int unreadCount = 0;

    public interface IVKFChatListener {
        void unreadCountChanged(int unreadCount);
    }

    public static VKFChatManager getInstance() {
        return instance;
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    public void addUnreadCount() {
        setUnreadCount(getUnreadCount() + 1);
    }

    public void clearUnreadCount() {
        setUnreadCount(0);
    }

    private void setUnreadCount(int count) {
        List<IVKFChatListener> list;
        // Listeners are copied under the lock and called outside it. A callback may then register
        // or remove listeners without a deadlock or a concurrent modification.
        synchronized (this) {
            unreadCount = count;
            list = new ArrayList<IVKFChatListener>(listeners);
        }
        for (IVKFChatListener l : list) {
            l.unreadCountChanged(count);
        }
    }

    /**
     * A listener that is already present is not added twice, so it hears each change once.
     */
    public synchronized void registerListener(IVKFChatListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(IVKFChatListener l) {
        listeners.remove(l);
    }

    /** 删除所有聊天记录 */
    public void deleteAllRecord() {
        new ChatDB().removeAllChat();
        PicChatCache.clearCache();
        clearUnreadCount();
    }
}
