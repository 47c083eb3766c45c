/*
 * Keeps retrying the background login until the account is online. startThread launches at most
 * one instance, guarded by the static isRun flag, and a second call instead cuts the current wait
 * short through reloginNow. Each round runs a BackLoginThread to completion, then waits up to four
 * 5-second segments before the next round; the static add counter is shared between that wait and
 * reloginNow. The thread ends only when GlobalData.IS_ACCOUNT_ONLINE becomes 0, and it then clears
 * isRun and isCheck so that a later startThread can launch a new one.
 */
package com.ixvitro.bqpublic.manager.login;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;

import org.apache.log4j.Logger;

/**
 * 重登录线程,根据当前是否需要重登录的参数不断重复登录
 *
 */
public class ReLoginThread extends Thread
{
    private static final Logger logger = Logger.getLogger("");
    
    private int tryCount;
    /**
     * 线程运行标识
     */
    private static boolean isRun = false;
    /**
     * 主线程监测标识
     */
    public static boolean isCheck = false;
    
    public static void startThread()
    {
        if (!isRun)
        {
            isRun = true;
            logger.info("start relogin thread...");
            ReLoginThread thread = new ReLoginThread();
            thread.start();
        }
        else
        {
            // 如果当前线程开关已经是打开的,则加速重登录
            reloginNow();
        }
        
    }

    public void run()
    {
        while (true){
            //网络不可用时等待
            if (!BqPublicUtil.isSystemNetAvailable(GlobalData.applicationContext)){
                try{
                    // Without a network it only polls every 2 seconds and leaves tryCount alone,
                    // so time offline does not use up attempts.
                    Thread.sleep(2000);
                }catch (InterruptedException e){
                    logger.info("ReloginThread is InterruptedException");
                    e.printStackTrace();
                    continue;
                }
                
                continue;
            }
            
            if (tryCount <= 5&&GlobalData.IS_ACCOUNT_ONLINE!=0)
                {
                    BackLoginThread thread = new BackLoginThread(GlobalData.USERNAME, GlobalData.PASSWORD, false, false);
                    try
                    {
                        thread.start();
                        // join keeps the online check below from running until this attempt has
                        // finished.
                        thread.join();
                    }
                    catch (InterruptedException e1)
                    {
                        e1.printStackTrace();
                    }
                    
                    if (GlobalData.IS_ACCOUNT_ONLINE != 0)
                    {
                        tryCount++;
                        try
                        {
                            //分段等待,reloginNow可提前结束等待
                            while(add<4){
                                // reloginNow sets add to 4, so the loop stops after the sleep in
                                // progress instead of completing all four segments.
                                Thread.sleep(5000);
                                add++;
                            }
                            add=0;
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        AndroidUtil.printMessage("re  trycount:"+tryCount);
                    }
                }
                else if (GlobalData.IS_ACCOUNT_ONLINE == 0)
                {
                    // 如果重登录已经成功,则不用再登了
                    isRun = false;
                    isCheck = false;
                    
                    return;
                }
                else
                {
                    // After six failed rounds (tryCount 0 to 5) the count is reset here, and the
                    // next round starts without a wait.
                    tryCount = 0;
                }

        }
    }

    //重登录间隔的已等待段数
    private static int add =0;

    private static void reloginNow()
    {
        add = 4;
    }
}
