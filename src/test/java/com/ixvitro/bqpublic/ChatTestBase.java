package com.ixvitro.bqpublic;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;
import com.ixvitro.bqpublic.activity.main.VKFChatManager;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.qs.data.BaseChatMessageFactory;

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

    @Before
    public void activeServiceAndNoHistory() {
        chat.setServiceActive(true);
        // the database outlives a test in this JVM, as it outlives a screen in the app's process
        VKFChatManager.getInstance().deleteAllRecord();
    }

    protected BqPublicActivity openChat() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> !SystemSetting.getInstance().getVisitor_Id().isEmpty()));
        ((RadioButton) main.get().findViewById(R.id.User)).setChecked(true);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        chatScreen = Robolectric.buildActivity(BqPublicActivity.class, open).setup();
        main.stop();
        return chatScreen.get();
    }

    /** A message the visitor sent earlier, as the app stores it. */
    protected static void saveSentText(String text) {
        new ChatMessageManager().saveMessage(
                BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(1, 1, SERVICE_ID, text), true);
    }

    protected static void typeAndSend(BqPublicActivity a, String text) {
        ((EditText) a.findViewById(R.id.chatContentEt)).append(text);
        a.findViewById(R.id.chatSendBtn).performClick();
    }

    protected static int count(BqPublicActivity a) {
        return a.chatLv.getAdapter().getCount() - a.chatLv.getHeaderViewsCount();
    }

    protected static AbsChatItem item(BqPublicActivity a, int position) {
        return (AbsChatItem) a.chatLv.getAdapter().getItem(position + a.chatLv.getHeaderViewsCount());
    }

    protected static String text(BqPublicActivity a, int position) {
        return item(a, position).getChatMessage().singleChat.content;
    }

    /** The list row showing the message at position, once laid out; else null. */
    protected static View row(BqPublicActivity a, int position) {
        return a.chatLv.getChildAt(position + a.chatLv.getHeaderViewsCount() - a.chatLv.getFirstVisiblePosition());
    }
}
