package com.ixvitro.bqpublic;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;
import com.ixvitro.bqpublic.common.GlobalData;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertTrue;

/**
 * The chat screen of a returning visitor, online, with an active service; the device has free
 * storage and its recorder writes what it records.
 */
@Config(shadows = DeviceRecorder.class)
public abstract class ChatMediaTestBase extends AppTestBase {
    protected static final int SCREEN_TIMEOUT = 30000;
    protected ActivityController<BqPublicActivity> chatScreen;

    @Before
    public void deviceWithFreeStorageAndAScreenTimeout() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                SCREEN_TIMEOUT);
    }

    protected BqPublicActivity openChat() {
        chat.setServiceActive(true);
        long visitor = returningVisitor();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> GlobalData.isOnline() && chat.isVisitorOnline(visitor)));
        chatScreen = Robolectric.buildActivity(BqPublicActivity.class).setup();
        return chatScreen.get();
    }

    /** A finger going down, moving or lifting at the middle of v (on the whole screen, as the user touches it). */
    protected static void touch(Activity a, int action, View v) {
        waitFor(() -> v.getWidth() > 0); // laid out
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    protected static int count(BqPublicActivity a) {
        return a.chatLv.getAdapter().getCount() - a.chatLv.getHeaderViewsCount();
    }

    protected static AbsChatItem item(BqPublicActivity a, int position) {
        return (AbsChatItem) a.chatLv.getAdapter().getItem(position + a.chatLv.getHeaderViewsCount());
    }

    /** The list row showing the message at position, once laid out. */
    protected static View row(BqPublicActivity a, int position) {
        int index = position + a.chatLv.getHeaderViewsCount();
        assertTrue(waitFor(() -> a.chatLv.getChildAt(index - a.chatLv.getFirstVisiblePosition()) != null));
        return a.chatLv.getChildAt(index - a.chatLv.getFirstVisiblePosition());
    }

    /** Taps the message at position in the list. */
    protected static void clickRow(BqPublicActivity a, int position) {
        row(a, position).findViewById(R.id.chatContentLayout).performClick();
    }

    /** Opens the "+" grid and taps its cell at position. */
    protected static void tapMediaCell(BqPublicActivity a, int position) {
        a.findViewById(R.id.chatToolBarMoreBtn).performClick();
        GridView grid = a.findViewById(R.id.mediaadd_grid);
        assertTrue(waitFor(() -> grid.getChildAt(position) != null && grid.getChildAt(position).getWidth() > 0));
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Turns the main looper for the given time. */
    protected static void hold(long millis) {
        long until = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= until);
    }
}
