/*
 * Receives batches of chats and single chats, each batch flagged as sent or received, plus the
 * send outcome of one message.
 */
package com.ixvitro.bqpublic.activity.iupdate;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;

import java.util.List;

/**
 * 收到消息和消息发送结果的通知
 */
public interface IMsgNotice {
    public void noticeChat(List<Chat> chats, boolean isSend);

    public void noticeSingleChat(List<SingleChat> scs, boolean isSend, boolean flag);

    public void noticeMsgSendState(Chat chat, SingleChat sc, boolean success);
}
