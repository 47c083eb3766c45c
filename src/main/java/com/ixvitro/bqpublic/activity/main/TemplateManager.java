/*
 * Reads the launch intent of this package on every call, so the answer follows the manifest
 * without any stored flag.
 */
package com.ixvitro.bqpublic.activity.main;

import android.content.Context;
import android.content.Intent;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.common.GlobalData;

/**
 * 界面模板：由清单的启动界面决定。启动界面为BqPublicActivity时是单界面模板，否则是底部页签模板（聊天界面由页签打开）
 */
public class TemplateManager {

    public static boolean isWeiXingTemplate() {
        Context context = GlobalData.applicationContext;
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // No launcher activity gives false, the tab template.
        return launcher != null && BqPublicActivity.class.getName().equals(launcher.getComponent().getClassName());
    }
}
