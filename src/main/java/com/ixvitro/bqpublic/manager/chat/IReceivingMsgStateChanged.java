/*
 * Listener with one call for when receiving starts and one for when it ends, which names the
 * sender.
 */
package com.ixvitro.bqpublic.manager.chat;

/**
 * 接收正在输入消息状态改变事件
 */
public interface IReceivingMsgStateChanged
{
    void startReceivingMsg();

    void endReceivingMsg(long sendPersonId);
}
