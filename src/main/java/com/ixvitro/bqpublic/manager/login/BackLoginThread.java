/*
 * Login thread for background re-login, as started by ReLoginThread. It fetches server info only
 * while no Q-Server address is stored, and it skips cache loading unless asked to load.
 */
package com.ixvitro.bqpublic.manager.login;

import com.ixvitro.bqpublic.common.GlobalData;

/**
 * 后台重登录线程
 *
 */
public class BackLoginThread extends SuperLoginThread
{
    public BackLoginThread(String username, String userpass, boolean isToastNetInfo, boolean isFromChat)
    {
        super(username, userpass, isToastNetInfo, isFromChat);
    }

    protected boolean shouldGetServerInfo()
    {
        // 如果之前没有在线,重登录需要重新更新服务器
        return GlobalData.Q_SERVER_IP.equals("");
    }

    protected void saveLoginData()
    {
    }
    
    protected void initCacheData(boolean isLoad){
        if(isLoad){
            super.initCacheData(isLoad);
        }
    }
}
