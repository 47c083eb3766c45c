package com.ixvitro.bqpublic.activity.main;

/**
 * 界面模板：本版本为底部页签模板（聊天界面由页签打开），不是仿微信的单界面模板
 */
public class TemplateManager {

    public static boolean isWeiXingTemplate() {
        return false;
    }
}
