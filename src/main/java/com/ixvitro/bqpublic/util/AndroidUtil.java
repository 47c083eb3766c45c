/*
 * Static helpers used across the app: debug logging gated by GlobalData.isDebug, toasts from any
 * context or thread, dip conversion and network type. It also keeps a per-install identifier
 * stored in SystemSetting. Several methods only forward to DataUtil, ActivityStackControlUtil or
 * CrashApplication.
 */
package com.ixvitro.bqpublic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

/**
 * Android相关的常用方法
 */
public class AndroidUtil {

    /** 调试信息，仅在调试模式下输出 */
    public static void printMessage(Object msg) {
        if (GlobalData.isDebug) {
            // String.valueOf turns a null msg into "null" instead of throwing.
            Log.d("BqPublic", String.valueOf(msg));
        }
    }

    /** 异常堆栈转为字符串，供日志使用 */
    public static String dumpThrowable(Throwable t) {
        StringWriter sw = new StringWriter();
        // Captures the full trace, including causes, rather than only the message.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 10dip gives
        // 15.0+0.5 → 15, and 11dip gives 16.5+0.5 → 17.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 用应用的Context显示，界面已关闭时也能显示 */
    public static void showShortToast_All(Context context, int resId) {
        showShortToast(context.getApplicationContext(), resId);
    }

    public static void showShortToast_All(Context context, String text) {
        showShortToast(context.getApplicationContext(), text);
    }

    /** 非UI线程中显示提示：交给主线程的ApplicationHandler */
    public static void showShortToastNotUi(String text) {
        ((CrashApplication) GlobalData.applicationContext).sendShowToastMessage(text);
    }

    public static void showShortToastNotUi(int resId) {
        // The string is resolved on the calling thread; only the text is passed to the main
        // thread.
        showShortToastNotUi(GlobalData.applicationContext.getString(resId));
    }

    public static void showShortToastNotUi(Context context, int resId) {
        showShortToastNotUi(context.getString(resId));
    }

    /** 32位整数转为IP字符串，高位为第一段 */
    public static String iplongToIp(long ip) {
        return DataUtil.longToIP(ip);
    }

    /** 本程序是否有界面处于前台 */
    public static boolean isClientRunTop(Context context) {
        return ActivityStackControlUtil.isRunTop();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false rather than an exception; mobile and other network types
        // also give false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 本机唯一内码，首次生成后保存 */
    public static String getUUIDStr() {
        SystemSetting setting = SystemSetting.getInstance();
        String key = setting.getUniqueKey();
        // A key is generated only when none is stored; later calls return the stored value.
        if (key == null || key.length() == 0) {
            // Removing the hyphens leaves 32 lowercase hex characters from a random UUID.
            key = UUID.randomUUID().toString().replace("-", "");
            setting.setUniqueKey(key);
        }
        return key;
    }
}
