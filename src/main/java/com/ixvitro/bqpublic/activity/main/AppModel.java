/*
 * Exits the app in a fixed order. It disconnects from IM only when online, then clears the session
 * data, then finishes every open screen.
 */
package com.ixvitro.bqpublic.activity.main;

import android.app.Activity;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;

/**
 * 退出程序
 */
public class AppModel {

    /** 断开IM连接，清空本次登录的数据，关闭所有界面 */
    public static void exit(Activity activity) {
        if (GlobalData.isOnline()) {
            SendMessageList.getBQInstance().disConnect();
            GlobalData.IS_ACCOUNT_ONLINE = 2; // as a fresh start finds it: the next launch logs in
        }
        // Runs whether or not the account was online.
        GlobalData.emptyData();
        ActivityStackControlUtil.finishProgram();
    }
}
