/*
 * Holds a text message's content, type code and timestamp.
 */
package com.ixvitro.bqpublic.webapi.data;

/**
 * 微信公众文本消息对象
 */
public class TextMessageData {
    public String content;
    public int msg_type;
    public long timestamp;

    /**
     * Null, empty and whitespace-only content all count as empty; for example, "  " trims to ""
     * and returns true.
     */
    public boolean isNull() {
        return (content == null || content.trim().equals(""));
    }
}
