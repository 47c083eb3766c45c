/*
 * Delivers the Chat built from a menu message, or an ErrorData when fetching that message fails.
 */
package com.ixvitro.bqpublic.activity.iupdate;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.webapi.data.ErrorData;

/**
 * 获取菜单消息的结果通知
 */
public interface IWebMsgNotice {
    public void getChatMessage(Chat chat);

    public void getMessageError(ErrorData errorData);
}
