/*
 * Checks the message records screen opened from the settings tab. Twenty-one messages are paged
 * twenty at a time, and the screen opens on the last page. The first-page button goes back, and
 * delete-all with confirmation empties both the records and the chat. shown reads every item in
 * the adapter, while rowShows searches only the rows laid out on screen.
 */
package com.ixvitro.bqpublic;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ChatRecordListActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message records, reached from the More tab's Settings (a JVM of its own). */
public class ChatRecordsTest extends ChatTestBase {

    /**
     * Contents joined by spaces and trimmed; for the last page this is just "m21".
     */
    static String shown(ChatRecordListActivity records) {
        ListView list = records.findViewById(R.id.chat_record_listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(((AbsChatItem) list.getAdapter().getItem(i)).getChatMessage().singleChat.content).append(' ');
        }
        return s.toString().trim();
    }

    /** Whether a row on screen shows the text. */
    static boolean rowShows(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.chatTextTv)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void recordsArePagedByTwentyAndDeleteAllRemovesThemFromListAndChat() {
        BqPublicActivity a = openChat();
        typeAndSend(a, "m1");
        assertTrue(waitFor(() -> item(a, 0).isSendSuccess())); // logged in
        StringBuilder first20 = new StringBuilder("m1");
        // m1 is the visitor's, and m2 to m21 are the service's, making 21 records. first20 gets m2
        // to m20 and nothing for 21, so it ends as "m1 m2 ... m20".
        for (int i = 2; i <= 21; i++) {
            chat.serviceSendText("m" + i);
            first20.append(i <= 20 ? " m" + i : "");
        }
        assertTrue(waitFor(() -> count(a) == 21));
        leaveChat();

        settingsTab().findViewById(R.id.suggest_relativeLay).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChatRecordListActivity records = Robolectric.buildActivity(ChatRecordListActivity.class, open).setup().get();
        TextView title = records.findViewById(R.id.common_titlebar_titleName);
        String app = records.getString(R.string.app_name);
        // 21 records in pages of 20 make 2 pages. The screen opens on the last page, which holds
        // m21 alone.
        assertEquals(app + "(2/2)", title.getText().toString());
        assertEquals("m21", shown(records));
        records.findViewById(R.id.bottombar_beginIndexBtn).performClick();
        assertEquals(app + "(1/2)", title.getText().toString());
        assertEquals(first20.toString(), shown(records));
        // The adapter already holds page 1; this also waits until its last row, m20, is drawn.
        assertTrue(waitFor(() -> rowShows(records.findViewById(R.id.chat_record_listView), "m20")));

        records.findViewById(R.id.bottombar_deleteBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's first bpItemBtn is the confirm action, which is checked by its label.
        Button confirm = popup.getContentView().findViewById(R.id.bpItemBtn);
        assertEquals(records.getString(R.string.chat_record_del_confirm), confirm.getText().toString());
        confirm.performClick();

        assertTrue(records.isFinishing());
        // Delete-all empties the chat list too, not only the records.
        assertEquals(0, count(chatTab()));
        ChatRecordListActivity reopened = Robolectric.buildActivity(ChatRecordListActivity.class, open).setup().get();
        // With no records the title reads (0/0) and delete is disabled.
        assertEquals(app + "(0/0)", ((TextView) reopened.findViewById(R.id.common_titlebar_titleName)).getText().toString());
        assertFalse(reopened.findViewById(R.id.bottombar_deleteBtn).isEnabled());
    }
}
