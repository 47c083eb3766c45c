/*
 * Sets up process-wide state at app start: the application context, a handler for main-thread
 * messages, a crash hook, then global data and system settings. Other threads hand work to the
 * main thread through sendMessage, sendEmptyMessage and sendShowToastMessage.
 */
package com.ixvitro.bqpublic.application;

import android.app.Application;
import android.os.Message;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.FileUtil;

/**
 * 程序入口：初始化全局数据，把各线程的消息交给主线程的ApplicationHandler，
 * 并把未捕获的异常保存为崩溃报告。
 */
public class CrashApplication extends Application {
    private ApplicationHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the later setup and other classes read GlobalData.applicationContext.
        GlobalData.applicationContext = this;
        handler = new ApplicationHandler(this);
        // The previous default handler is captured before it is replaced. After the report is
        // written, the crash is passed on to it so it is still handled as before.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                FileUtil.saveCrashReport2File(AndroidUtil.dumpThrowable(ex));
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
        GlobalData.init(this);
        SystemSetting.getInstance().loadSystemProperty(this);
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /** 在主线程显示提示文本 */
    public void sendShowToastMessage(String text) {
        handler.sendMessage(handler.obtainMessage(GlobalConstant.APP_SHOW_TOAST, text));
    }
}
