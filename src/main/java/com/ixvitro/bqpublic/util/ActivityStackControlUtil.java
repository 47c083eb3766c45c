/*
 * Keeps a static list of open activities and a count of resumed screens, both guarded by the class
 * lock. Activities register with add and remove, and onResume and onPause must be called in pairs
 * or isRunTop drifts. finishProgram works on a snapshot and finishes screens newest first.
 */
package com.ixvitro.bqpublic.util;

import android.app.Activity;
import android.content.Intent;

import com.ixvitro.bqpublic.common.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录程序打开的界面，用于退出程序和判断程序是否在前台
 */
public class ActivityStackControlUtil {
    private static final List<Activity> activities = new ArrayList<Activity>();
    /** MainActivity hands its tabs resume and pause, not stop, so "in front" counts resumed screens. */
    private static int resumedCount = 0;

    public static synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void onResume() {
        // Must be paired with onPause; for example, two resumes and one pause leave isRunTop true
        // with no screen showing.
        resumedCount++;
    }

    public static synchronized void onPause() {
        resumedCount--;
    }

    /** 是否有界面处于前台 */
    public static synchronized boolean isRunTop() {
        return resumedCount > 0;
    }

    /** 关闭所有界面 */
    public static void finishProgram() {
        List<Activity> list;
        synchronized (ActivityStackControlUtil.class) {
            // Copies the list under the lock and finishes outside it, so a remove() during
            // finishing cannot change the list being walked.
            list = new ArrayList<Activity>(activities);
        }
        // Walks from the end, so the most recently added screen is finished first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isFinishing()) {
                list.get(i).finish();
            }
        }
    }

    /** 在任何界面之外（如主线程的Handler中）打开界面 */
    public static void forceStartActivity(Class<?> cls) {
        Intent intent = new Intent(GlobalData.applicationContext, cls);
        // Android requires this flag to start an activity from the application context, which has
        // no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalData.applicationContext.startActivity(intent);
    }
}
