/*
 * Shared setup for chat tests: openChat starts the main screen, waits for the visitor's id, then
 * taps the chat tab and drives the chat screen's lifecycle by hand, since Robolectric only records
 * a started activity. The two controllers keep both screens so that leaveChat, settingsTab and a
 * later chatTab can act on them, which means openChat must run first in a test.
 */
package com.ixvitro.bqpublic;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.activity.main.VKFChatManager;
import com.ixvitro.bqpublic.data.SystemSetting;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen as the user reaches it: the app starts, registers the visitor, and the chat tab
 * opens BqPublicActivity. The service is active on the replacement servers.
 */
public abstract class ChatTestBase extends AppTestBase {
    protected ActivityController<MainActivity> main;
    protected ActivityController<BqPublicActivity> chatScreen;

    /**
     * Runs before every test, so each one starts with the service active and an empty history.
     */
    @Before
    public void activeServiceAndNoHistory() {
        chat.setServiceActive(true);
        // the database outlives a test in this JVM, as it outlives a screen in the app's process
        VKFChatManager.getInstance().deleteAllRecord();
    }

    protected BqPublicActivity openChat() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits out the visitor's registration before the chat tab is tapped.
        assertTrue(waitFor(() -> !SystemSetting.getInstance().getVisitor_Id().isEmpty()));
        return chatTab();
    }

    /** Taps the main screen's chat tab, which opens the chat screen over it. */
    protected BqPublicActivity chatTab() {
        ((RadioButton) main.get().findViewById(R.id.User)).setChecked(true);
        // The tap only records the intent; the chat screen is built from it, with main paused
        // before and stopped after, as Android orders the two lifecycles.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        chatScreen = Robolectric.buildActivity(BqPublicActivity.class, open).setup();
        main.stop();
        return chatScreen.get();
    }

    /** The main screen's More tab: its Settings page. */
    protected View settingsTab() {
        ((RadioButton) main.get().findViewById(R.id.More)).setChecked(true);
        return ((TabHost) main.get().findViewById(R.id.tabhost)).getCurrentView();
    }

    /** The back key on the chat screen, back to the main screen. */
    protected void leaveChat() {
        chatScreen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key must finish the chat screen; the lifecycle calls that follow replay
        // Android's return to main.
        assertTrue(chatScreen.get().isFinishing());
        chatScreen.pause();
        main.start().resume();
        chatScreen.stop().destroy();
    }

    /**
     * Appends rather than replaces, so text already in the input, such as a picked face, is sent
     * ahead of this text.
     */
    protected static void typeAndSend(BqPublicActivity a, String text) {
        ((EditText) a.findViewById(R.id.chatContentEt)).append(text);
        a.findViewById(R.id.chatSendBtn).performClick();
    }

    protected static String text(BqPublicActivity a, int position) {
        return item(a, position).getChatMessage().singleChat.content;
    }
}
