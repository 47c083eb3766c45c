/*
 * Holds one decoded read-state entry: its type, and either a list of createId and sid pairs for
 * single-chat entries or a single rev_sid for other types. The lists start empty and rev_sid
 * starts at 0.
 */
package com.ixvitro.bqpublic.manager.chat;

import java.util.ArrayList;
import java.util.List;

public class ChatReadStateData
{
    public int type;
    public List<ReadStateItemData> rev_sids;
    public long rev_sid;
    public List<Long> check_rev_sids;

    public ChatReadStateData(int type)
    {
        rev_sids = new ArrayList<ReadStateItemData>();
        rev_sid = 0;
        check_rev_sids = new ArrayList<Long>();
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "ChatReadStateData [type=" + type + ", rev_sids=" + rev_sids + ", rev_sid=" + rev_sid
                + ", check_rev_sids=" + check_rev_sids + "]";
    }
}
