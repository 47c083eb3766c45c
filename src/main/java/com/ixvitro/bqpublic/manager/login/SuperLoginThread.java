/*
 * Runs one complete login as a template for its subclasses. It can fetch server info through
 * ServerManager, then logs in through AccountLoginManager. On success it records the session on
 * the shared Communicator, marks the account online and starts the message pool and the alarm.
 * Subclasses change the behaviour through the protected hooks, which are empty or trivial here. A
 * static lock lets only one login of any subclass run at a time. GlobalData.IS_ACCOUNT_ONLINE,
 * where 0 means online, is the state shared with ReLoginThread.
 */
package com.ixvitro.bqpublic.manager.login;

import android.content.Intent;
import android.os.Message;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.OverTimeActivity;
import com.ixvitro.bqpublic.activity.chat.WebChatModel;
import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.broadcast.AlarmReceiver;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.manager.thread.Communicator;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.server.data.login.ReceviceSMessageAck;
import com.ixvitro.bqpublic.server.data.login.ServersInfo;

import org.apache.log4j.Logger;

/**
 * 登录线程父类 可作为正常用户登录线程,也可作为后台重登录线程
 */
public class SuperLoginThread extends Thread
{
    private static final Logger logger = Logger.getLogger("");
    
    /**
     * Being static, this lock serializes LoginThread and BackLoginThread instances alike; the
     * empty array serves only as a monitor.
     */
    private static byte[] lock = new byte[0];
    protected String username="";
    protected String userpass="";
    protected boolean isToastNetInfo;
    protected boolean isFromChat;
    
    public SuperLoginThread(String username,String userpass,boolean isToastNetInfo,boolean isFromChat){
        this.username=username;
        this.userpass=userpass;
        this.isToastNetInfo=isToastNetInfo;
        this.isFromChat=isFromChat;
    }
    
    public void run()
    {
        synchronized (lock)
        {
            //如果账户为空,则不往下进行
            if("".equals(username)){
               return;
            }
            logger.info("start login thread:" + username);
            
            if (GlobalData.IS_ACCOUNT_ONLINE==0)
            {
                // When the account is already online no network call is made and only the success
                // hook runs, so a second login request just repeats the post-login actions.
                logger.warn("you have login sucess...");
                
                //已在线,直接执行登录成功后的操作
                doLoginSuccess();
            }
            else
            {
                // A null result or a state of 1 to 4 stops the login. Failure is reported only
                // when isToastNetInfo is set, so background re-logins fail silently. Any other
                // state continues to the Q-Server login.
                if (shouldGetServerInfo())
                {
                    ServersInfo serverInfo = ServerManager.getNewServers(username);
                    if (serverInfo == null)
                    {
                        logger.info("serverInfo is null");
                        if (isToastNetInfo)
                        {
                            doLoginFailure(false);
                        }
                        return;
                    }
                    else if (serverInfo.state == 1||serverInfo.state == 2)
                    {
                        if (isToastNetInfo)
                        {
                            doLoginFailure(false);
                        }
                        return;
                    }
                    else if (serverInfo.state == 3)
                    {
                        if (isToastNetInfo)
                        {
                            doLoginFailure(false);
                        }
                        return;
                    }
                    else if (serverInfo.state == 4)
                    {
                        if (isToastNetInfo)
                        {
                            doLoginFailure(false);
                        }
                        // State 4 also opens OverTimeActivity. FLAG_ACTIVITY_NEW_TASK is needed
                        // because the application context starts the activity, not an Activity.
                        GlobalData.applicationContext.startActivity(new Intent(GlobalData.applicationContext,OverTimeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    }
                }
                
                // 登录Q-Server
                ReceviceSMessageAck ack = login();
                if (ack == null)
                {
                    if (isToastNetInfo)
                    {
                        doLoginFailure(false);
                    }
                } else {
                    logger.info("ack.mAck:" + ack.mAck);
                    if (ack.mAck == 1)
                    {
                        logger.info("login success...");
                        
                        // 保存会话标识
                        Communicator.getBQInstance().setmSessionId(ack.mSessionID);
                        // 告诉外界登录成功,重置标识符
                        Communicator.getBQInstance().setConnected(true);
                        // ReLoginThread polls this flag and stops once it is 0.
                        GlobalData.IS_ACCOUNT_ONLINE = 0;
                        
                        // 之前登录过后返回的ack==1再进行标示是否已经登录过
                        if(WebChatModel.isSaveIsHavingLogin()){
                            SystemSetting.getInstance().setIsHavingLogin(true);
                        }
                        
                        // 初始化缓存并开启线程
                        boolean isReload = false;
                        // Passing false makes BackLoginThread skip its cache load, while other
                        // subclasses get the base hook.
                        initCacheData(isReload);
                        startThreads();
                        
                        // 登录完成的后续动作
                        doLoginSuccess();
                        
                        //获取其他数据
                        getOtherDatas();
                    } else if (ack.mAck == 2||ack.mAck == 0||ack.mAck==16)
                    {
                        // Only these ack codes request the subclass's re-login path; any other ack
                        // value except 1 ends the thread with no callback.
                        doLoginFailure(true);
                    }
                }
            }
        }
    }
    
    /**
     * 登录成功后的后续操作
     * 
     */
    protected void doLoginSuccess()
    {
    }
    
    /**
     * 登录失败后的后续操作
     * 
     */
    protected void doLoginFailure(boolean isReLogin)
    {
    }
    
    /**
     * 在登陆成功后，获取其他数据（外部提供方法）
     */
    protected void getOtherDatas()
    {
        
    }
    
    /**
     * 登录成功后开启相关线程
     */
    protected void startThreads()
    {
        logger.info("startThreads...");
        
        // 开启发送消息池
        SendMessageList.getBQInstance();
        
        // 开启定时任务
        AlarmReceiver.sendAlarm(GlobalData.applicationContext);
        
        // 如果重登录线程开关是打开的,则发送队列要重发一遍
        if (SendMessageList.isReLogin)
        {
            SendMessageList.getBQInstance().reConnect();
        }
    }
    
    /**
     * 初始化缓存数据
     * 
     */
    protected void initCacheData(boolean isLoad)
    {
    }
    
    /**
     * 保存登录信息
     * 
     */
    protected void saveLoginData()
    {
    }
    
    /**
     * 是否需要进行服务器信息抓取
     * 
     */
    protected boolean shouldGetServerInfo()
    {
        return true;
    }
    
    
    /**
     * 发送Handler信号
     * 
     * @param what
     */
    private void sendShowMessage(int what, int arg1)
    {
        // The cast requires the application context to be a CrashApplication; otherwise it throws
        // ClassCastException.
        CrashApplication app = (CrashApplication) GlobalData.applicationContext;
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        app.sendMessage(msg);
    }
    
    /**
     * 登录Q-Server
     */
    private ReceviceSMessageAck login()
    {
        AccountLoginManager am = new AccountLoginManager();
        // A null here covers timeouts, parse errors and any other exception inside AccountLogin.
        ReceviceSMessageAck ack=am.AccountLogin(username, userpass);
        
        return ack;
    }
}
