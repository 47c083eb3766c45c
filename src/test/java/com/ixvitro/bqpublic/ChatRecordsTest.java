package com.ixvitro.bqpublic;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ChatRecordListActivity;
import com.ixvitro.bqpublic.activity.SettingActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.entity.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatRecordsTest extends AppTestBase {

    /** Saves a received text as the chat code does: a type-6 chat row and its single-chat row. */
    static void saveChat(String text, long time) {
        Chat chat = new ChatDB().insertChat((short) 0, 6, time);
        SingleChat sc = new SingleChat();
        sc.chatType = 0;
        sc.content = text;
        sc.logTime = time;
        sc.state = true;
        sc.style = "";
        sc.sender = SERVICE_ID;
        sc.baseChatId = chat.id;
        new SingleChatDB().insertSingleChat(sc);
    }

    /** Saves a menu reply as the menu code does: a type-0 chat row with its text row. */
    static void saveMenuText(String text, long time) {
        Chat chat = new Chat();
        chat.time = time;
        chat.type = 0;
        chat.textMessage = new TextMessage();
        chat.textMessage.content = text;
        new ChatDB().addItem(chat);
    }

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

    static int chatRows(BqPublicActivity chatScreen) {
        return chatScreen.chatLv.getCount() - chatScreen.chatLv.getHeaderViewsCount();
    }

    static String range(int from, int to) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i <= to; i++) {
            s.append("m").append(i).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void recordsArePagedByTwentyAndDeleteAllRemovesThemFromListAndChat() {
        long t0 = System.currentTimeMillis() - 3600_000;
        for (int i = 1; i <= 45; i++) {
            saveChat("m" + i, t0 + i * 1000);
        }
        saveMenuText("menu reply", t0);
        BqPublicActivity chatScreen = Robolectric.buildActivity(BqPublicActivity.class).setup().get();
        assertEquals(10, chatRows(chatScreen)); // the chat shows the newest 10

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.suggest_relativeLay).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        ChatRecordListActivity records = Robolectric.buildActivity(ChatRecordListActivity.class, open).setup().get();
        TextView title = records.findViewById(R.id.common_titlebar_titleName);
        String app = records.getString(R.string.app_name);

        ListView list = records.findViewById(R.id.chat_record_listView);
        assertEquals(app + "(3/3)", title.getText().toString());
        assertEquals(range(41, 45), shown(records));
        assertTrue(waitFor(() -> rowShows(list, "m41")));
        records.findViewById(R.id.bottombar_beginIndexBtn).performClick();
        assertEquals(app + "(1/3)", title.getText().toString());
        assertEquals(range(1, 20), shown(records));
        assertTrue(waitFor(() -> rowShows(list, "m20")));
        records.findViewById(R.id.bottombar_nextBtn).performClick();
        assertEquals(range(21, 40), shown(records));
        records.findViewById(R.id.bottombar_endIndexBtn).performClick();
        records.findViewById(R.id.bottombar_previousBtn).performClick();
        assertEquals(app + "(2/3)", title.getText().toString());
        assertEquals(range(21, 40), shown(records));
        assertTrue(waitFor(() -> rowShows(list, "m40")));

        records.findViewById(R.id.bottombar_deleteBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Button confirm = popup.getContentView().findViewById(R.id.bpItemBtn);
        assertEquals(records.getString(R.string.chat_record_del_confirm), confirm.getText().toString());
        confirm.performClick();

        assertTrue(records.isFinishing());
        assertEquals(1, chatRows(chatScreen)); // only the service's records go; the menu reply stays
        ChatRecordListActivity reopened = Robolectric.buildActivity(ChatRecordListActivity.class, open).setup().get();
        assertEquals("", shown(reopened));
        assertEquals(app + "(0/0)", ((TextView) reopened.findViewById(R.id.common_titlebar_titleName)).getText().toString());
        assertFalse(reopened.findViewById(R.id.bottombar_deleteBtn).isEnabled());
    }
}
