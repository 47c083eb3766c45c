/*
 * Foreground login thread that adds the post-login reactions to SuperLoginThread's flow. On
 * success it asks the server to sync the message list and notifies the optional ILoginNotice. On
 * failure it notifies that listener and, for a rejected login, restarts user registration through
 * WebChatModel.
 */
package com.ixvitro.bqpublic.manager.login;

import com.ixvitro.bqpublic.activity.chat.WebChatModel;
import com.ixvitro.bqpublic.activity.iupdate.ILoginNotice;
import com.ixvitro.bqpublic.manager.chat.MessageSyncManager;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 登录线程
 *
 */
public class LoginThread extends SuperLoginThread
{
    /**
     * 日志
     */
    private Logger logger = Logger.getLogger("");
    private ILoginNotice iLoginNotice;
    
    public LoginThread(String username,String userpass,boolean isToastNetInfo,boolean isFromChat,ILoginNotice iLoginNotice)
    {
        super(username,userpass,isToastNetInfo,isFromChat);
        this.iLoginNotice=iLoginNotice;
    }

    protected void doLoginSuccess()
    {
        //登录成功后,与服务器同步消息列表
        MessageSyncManager msm = new MessageSyncManager();
        try
        {
            // An IOException from the sync request is only printed, so the success callback below
            // still runs.
            msm.sendSyncMsgListRequest();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        if(iLoginNotice!=null)
        {
            iLoginNotice.loginSucc();
        }
    }

    protected void doLoginFailure(boolean isReLogin)
    {
        logger.info("login failed...");
        if(iLoginNotice!=null)
        {
            iLoginNotice.loginFail();
        }
        
        // isReLogin is true only for the ack codes 2, 0 and 16 in SuperLoginThread.run.
        if (isReLogin)
        {
            WebChatModel.doUserRegister(isFromChat,true);
        }
    }
    
}
