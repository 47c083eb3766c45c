/*
 * Fills the history with a sent and a received message, then clears it from Settings and checks
 * every place the messages showed: the database, the main screen's unread mark and a freshly
 * opened chat screen. The confirm dialog is its own activity, started for a result, and is built
 * here from the recorded intent.
 */
package com.ixvitro.bqpublic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ZzyDialogActivity;
import com.ixvitro.bqpublic.database.ChatDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clearing every message from the More tab's Settings (a JVM of its own). */
public class ClearMessagesTest extends ChatTestBase {

    @Test
    public void confirmingClearRemovesEveryMessageAndTheChatReloadsEmpty() {
        BqPublicActivity a = openChat();
        typeAndSend(a, "hello");
        assertTrue(waitFor(() -> item(a, 0).isSendSuccess())); // logged in
        leaveChat();
        // It arrives while main is showing, so the unread mark is raised there.
        chat.serviceSendText("from the service");
        View unread = main.get().findViewById(R.id.chatUnreadView);
        assertTrue(waitFor(() -> unread.getVisibility() == View.VISIBLE));

        settingsTab().findViewById(R.id.clear_relativeLay).performClick();
        // The Settings row starts the dialog through the application, so the intent is taken from
        // the application's record.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
        ZzyDialogActivity dialog = Robolectric.buildActivity(ZzyDialogActivity.class, ask).setup().get();
        assertEquals(dialog.getString(R.string.chat_clear_all_record),
                ((TextView) dialog.findViewById(R.id.customDialogContentTv)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.customDialogCancelBtn).getVisibility());
        dialog.findViewById(R.id.customDialogConfirmBtn).performClick();

        assertTrue(waitFor(dialog::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(new ChatDB().getChatList(100).isEmpty());
        assertTrue(waitFor(() -> unread.getVisibility() == View.GONE));
        // Tapping the chat tab again builds a new chat screen, which must load no rows.
        assertEquals(0, count(chatTab()));
    }
}
