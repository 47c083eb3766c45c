/*
 * Helpers over Android services: connectivity, SD card readiness with an optional toast, popup
 * menu widths, progress dialog creation, the system screen-off timeout and the package version
 * name. Every call reads the current system state; nothing is cached.
 */
package com.ixvitro.bqpublic.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.ZzyProgressDialog;
import com.dorlarex.bqpublic.R;

/**
 * 本程序的常用方法
 */
public class BqPublicUtil {

    /** 网络是否可用 */
    public static boolean isSystemNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Unlike AndroidUtil.isWifi, this accepts any network type, but the network must be
        // connected, not merely present.
        return info != null && info.isConnected();
    }

    /**
     * SD卡已挂载且有可用空间时返回true；否则返回false，showToast为true时提示原因
     */
    public static boolean ToastForSdcardSpaceEnough(boolean showToast) {
        // Zero means no problem; otherwise it holds the string resource to show. An unmounted card
        // is checked before a full one.
        int tip = 0;
        if (!FileUtil.isSDCardMounted()) {
            tip = R.string.sdcard_is_unmount;
        } else if (FileUtil.getExternalStorageSize() <= 0) {
            tip = R.string.sdcard_is_full;
        }
        if (tip != 0 && showToast) {
            // Uses the application context, so the toast works without an activity.
            AndroidUtil.showShortToast(GlobalData.applicationContext, tip);
        }
        return tip == 0;
    }

    /** 子菜单各项（分隔线除外）统一宽度 */
    public static void setPopupMenuItemWidth(LinearLayout menuView, int maxWidth) {
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Children whose height is exactly 1 are treated as dividers and keep their width;
            // children without layout params are also skipped.
            if (lp != null && lp.height != 1) {
                lp.width = maxWidth;
                child.setLayoutParams(lp);
            }
        }
    }

    /** 创建（不显示）进度对话框 */
    public static ZzyProgressDialog getProcessDialog(Context context, String message, boolean cancelable) {
        ZzyProgressDialog dialog = new ZzyProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static int getSCREEN_OFF_TIMEOUT(Context context) {
        // Returns 0 when the setting is missing; the value is in milliseconds.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    public static void setSCREEN_OFF_TIMEOUT(Context context, int time) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
    }

    /** 当前程序的版本名 */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get "" rather than null when the package info cannot be found.
            return "";
        }
    }

    public static boolean isClientRunTop(Context context) {
        return AndroidUtil.isClientRunTop(context);
    }
}
