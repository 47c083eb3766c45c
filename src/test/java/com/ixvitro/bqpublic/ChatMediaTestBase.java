/*
 * Base class for chat media tests. Before each test the device gets storage stats with free space
 * and a screen-off timeout, and DeviceRecorder is installed as a shadow. Tests open the chat in
 * one of two ways: as a logged-in returning visitor through openChat, or as the launcher screen
 * with empty history through startAtChat. Both keep the activity controller in chatScreen so tests
 * can drive its lifecycle. The other helpers tap menu items, grid cells and rows, or send
 * whole-screen touches, each waiting on the looper for layout or results.
 */
package com.ixvitro.bqpublic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;
import com.ixvitro.bqpublic.activity.main.VKFChatManager;
import com.ixvitro.bqpublic.entity.Menu;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen of a returning visitor, online, with an active service; the device has free
 * storage and its recorder writes what it records.
 */
@Config(shadows = DeviceRecorder.class)
public abstract class ChatMediaTestBase extends AppTestBase {
    /**
     * Screen-off timeout in milliseconds, written to system settings before each test.
     */
    protected static final int SCREEN_TIMEOUT = 30000;
    protected ActivityController<BqPublicActivity> chatScreen;

    @Before
    public void deviceWithFreeStorageAndAScreenTimeout() {
        // 1<<20 = 1048576 blocks in all, of which 1<<19 = 524288 are free and available, so half
        // the storage is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                SCREEN_TIMEOUT);
    }

    protected BqPublicActivity openChat() {
        // Login finishes first, so the chat screen opens for a visitor who is already online.
        returningVisitorLoggedIn();
        chatScreen = Robolectric.buildActivity(BqPublicActivity.class).setup();
        return chatScreen.get();
    }

    /**
     * The one-screen template: the device's build names BqPublicActivity the launcher, so the app
     * starts at the chat, with no history (the database outlives a test in this JVM). Returns once
     * the menu bar is built and no web message is awaited.
     */
    protected BqPublicActivity startAtChat() {
        VKFChatManager.getInstance().deleteAllRecord();
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only one activity should answer the launcher intent, so MainActivity's filter is removed
        // before BqPublicActivity is given it. getLaunchIntentForPackage then resolves to the chat
        // screen.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(app, MainActivity.class));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(app, BqPublicActivity.class), launcher);
        chatScreen = Robolectric.buildActivity(BqPublicActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        BqPublicActivity a = chatScreen.get();
        assertTrue(waitFor(() -> !menuItems(a.findViewById(R.id.chatPublicMenuLayout)).isEmpty()
                && a.findViewById(R.id.chat_unreadnum_layout).getVisibility() == View.GONE));
        return a;
    }

    /** The items of a menu bar or sub-menu by name (each item view is tagged with its Menu). */
    protected static Map<String, View> menuItems(ViewGroup menu) {
        Map<String, View> items = new LinkedHashMap<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Children without a Menu tag are skipped. A repeated name keeps the later view, and
            // LinkedHashMap keeps screen order.
            if (menu.getChildAt(i).getTag() instanceof Menu m) {
                items.put(m.name, menu.getChildAt(i));
            }
        }
        return items;
    }

    /** Taps the menu bar's parent item: the items of the sub-menu that pops up. */
    protected static Map<String, View> openSubMenu(BqPublicActivity a, String parent) {
        menuItems(a.findViewById(R.id.chatPublicMenuLayout)).get(parent).performClick();
        // The sub-menu is a popup window, so it is found through the application shadow rather
        // than the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return menuItems(popup.getContentView().findViewById(R.id.subMenuView));
    }

    /** Taps an item of the parent's sub-menu: the web message it brings, last in the chat. */
    protected static AbsChatItem menuMessage(BqPublicActivity a, String parent, String name) {
        int before = count(a);
        openSubMenu(a, parent).get(name).performClick();
        // The new message lands at index before, because message positions start at 0.
        assertTrue(waitFor(() -> count(a) == before + 1));
        return item(a, before);
    }

    /** A finger going down, moving or lifting at the middle of v (on the whole screen, as the user touches it). */
    protected static void touch(Activity a, int action, View v) {
        // The wait's result is ignored, so a view that is never laid out is touched at a point
        // computed from zero width.
        waitFor(() -> v.getWidth() > 0); // laid out
        int[] at = new int[2];
        // Window coordinates, because the event goes to the decor view, which routes it to the
        // view under that point as a real touch would.
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the message at position in the list. */
    protected static void clickRow(BqPublicActivity a, int position) {
        row(a, position).findViewById(R.id.chatContentLayout).performClick();
    }

    /** Opens the "+" grid and taps its cell at position. */
    protected static void tapMediaCell(BqPublicActivity a, int position) {
        a.findViewById(R.id.chatToolBarMoreBtn).performClick();
        GridView grid = a.findViewById(R.id.mediaadd_grid);
        // Grid children exist only after layout, and the tap needs one with a width.
        assertTrue(waitFor(() -> grid.getChildAt(position) != null && grid.getChildAt(position).getWidth() > 0));
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Turns the main looper for the given time. */
    protected static void hold(long millis) {
        // Based on the wall clock. Like every waitFor, it gives up after 20 s, so longer holds end
        // early.
        long until = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= until);
    }
}
