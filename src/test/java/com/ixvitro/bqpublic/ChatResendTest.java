/*
 * Drives a send that fails while the chat servers are down, then a resend once they are back. The
 * failed row must show its flag; tapping the flag brings up a confirm dialog, and confirming
 * delivers the same text exactly once, marks the row sent under the server's id and leaves a
 * single stored message.
 */
package com.ixvitro.bqpublic;

import android.app.Dialog;
import android.view.View;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.database.ChatDB;

import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A message whose send failed is sent again from its red flag (a JVM of its own). */
public class ChatResendTest extends ChatTestBase {

    @Test
    public void aFailedMessageIsResentFromItsFlag() throws Exception {
        BqPublicActivity a = openChat();
        chat.stop(); // the chat servers cannot be reached: the login the send starts fails
        typeAndSend(a, "hello");
        // All three must hold together before the servers return: one row, not sent, and its flag
        // visible.
        assertTrue(waitFor(() -> count(a) == 1 && !item(a, 0).isSendSuccess()
                && row(a, 0).findViewById(R.id.chatSendFlagIv).getVisibility() == View.VISIBLE));
        chat.start();

        row(a, 0).findViewById(R.id.chatSendFlagIv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.customDialogConfirmBtn).performClick();
        assertTrue(waitFor(() -> chat.visitorMessages().size() == 1));
        assertEquals("hello", chat.visitorMessages().get(0).content());
        assertTrue(waitFor(() -> count(a) == 1 && item(a, 0).isSendSuccess()
                && item(a, 0).getChatMessage().singleChat.send_sid == chat.visitorMessages().get(0).sid()));
        // A single stored row shows the resend updated the failed message instead of storing a
        // second one.
        assertEquals(1, new ChatDB().getChatList(10).size());
    }
}
