/*
 * Queues read-state set and sync requests on SendMessageList and decodes the matching reply
 * packets. executeSet and executeSync share one body layout: a type count, then for each type
 * either a counted list of createId and sid pairs (TYPE_SINGLE_CHAT) or a single sid, collected
 * into ChatReadStateData items. executeSync first reads an update time and moves the stored
 * read-state timestamp forward. sendStateSyncRequest sends that stored timestamp on its next call.
 */
package com.ixvitro.bqpublic.manager.chat;

import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessagePacket;
import com.ixvitro.bqpublic.server.data.chat.SendChatReadStateMessage;
import com.ixvitro.bqpublic.server.data.common.SMessageAck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatReadStateManager
{
    public static final int TYPE_SINGLE_CHAT = 1;
    public static final int TYPE_FILE_SYNC = 4;
    public static final int TYPE_OA_CHAT = 10;

    public void sendStateSetRequest(int type, List<Long> sids, Chat basechat) throws IOException
    {
        // The type, sids and chat are wrapped in one message and only queued. Delivery happens
        // through SendMessageList.
        SendChatReadStateMessage scrsm = new SendChatReadStateMessage(type, sids, basechat);
        SendMessageList.getBQInstance().putMessage(scrsm);
    }

    public void sendStateSyncRequest() throws IOException
    {
        long updateTime = SystemSetting.getInstance().getReadStateLastUpdateTime();
        // The request carries the stored last update time, which executeSync raises, in an
        // SMessageAck with the fixed code shown.
        SMessageAck sma = new SMessageAck(updateTime ,(short)0xd9);
        SendMessageList.getBQInstance().putMessage(sma);
    }

    /**
     * 执行设置已读未读状态的操作
     * 
     * @param data
     */
    public void executeSet(byte[] data)
    {
        List<ChatReadStateData> resultList = new ArrayList<ChatReadStateData>();
        DataParser dp = new DataParser(data);
        SMessagePacket smp = new SMessagePacket();
        smp.fromBytes(dp);
        long typenum = dp.parseLong();
        // A negative count, or one larger than the whole packet, stops decoding with nothing
        // collected.
        if (typenum < 0 || typenum > data.length)
        {
            return;
        }
        for (long i = 0; i < typenum; i++)
        {
            int type = (int) dp.parseLong();
            ChatReadStateData item = new ChatReadStateData(type);
            if (type == TYPE_SINGLE_CHAT)
            {
                // A bad entry count inside a type aborts the whole packet, discarding items
                // already decoded.
                long num = dp.parseLong();
                if (num < 0 || num > data.length)
                {
                    return;
                }
                for (long j = 0; j < num; j++)
                {
                    if (type == TYPE_SINGLE_CHAT)
                    {
                        ReadStateItemData readStateItemData = new ReadStateItemData();
                        // createId and sid must be read in this order, because each read moves the
                        // parser forward.
                        readStateItemData.createId = dp.parseLong();
                        readStateItemData.sid = dp.parseLongLong();
                        item.rev_sids.add(readStateItemData);
                    }
                }
            }
            else
            {
                // Types other than single chat carry exactly one sid.
                item.rev_sid = dp.parseLongLong();
            }
            resultList.add(item);
        }
        if (resultList != null && resultList.size() > 0)
        {
            
        }
    }

    /**
     * 执行同步
     * 
     * @param data
     */
    public void executeSync(byte[] data)
    {
        List<ChatReadStateData> resultList = new ArrayList<ChatReadStateData>();
        DataParser dp = new DataParser(data);
        SMessagePacket smp = new SMessagePacket();
        smp.fromBytes(dp);
        long update_time = dp.parseLong();
        // The stored time only moves forward: with 100 stored, 90 leaves 100 and 120 sets 120. It
        // is saved before the rest is decoded, so it is kept even if a later count check aborts.
        if(update_time > SystemSetting.getInstance().getReadStateLastUpdateTime())
        {
            SystemSetting.getInstance().setReadStateLastUpdateTime(update_time);
        }
        long typenum = dp.parseLong();
        if (typenum < 0 || typenum > data.length)
        {
            return;
        }
        for (long i = 0; i < typenum; i++)
        {
            int type = (int) dp.parseLong();
            ChatReadStateData item = new ChatReadStateData(type);
            if (type == TYPE_SINGLE_CHAT)
            {
                long num = dp.parseLong();
                if (num < 0 || num > data.length)
                {
                    return;
                }
                for (long j = 0; j < num; j++)
                {
                    if (type == TYPE_SINGLE_CHAT)
                    {
                        ReadStateItemData readStateItemData = new ReadStateItemData();
                        readStateItemData.createId = dp.parseLong();
                        readStateItemData.sid = dp.parseLongLong();
                        item.rev_sids.add(readStateItemData);
                    }
                }
            }
            else
            {
                item.rev_sid = dp.parseLongLong();
            }
            resultList.add(item);
        }
        if (resultList != null && resultList.size() > 0)
        {
            
        }
    }
}
