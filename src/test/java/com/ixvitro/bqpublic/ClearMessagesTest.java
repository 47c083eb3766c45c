package com.ixvitro.bqpublic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.SettingActivity;
import com.ixvitro.bqpublic.activity.ZzyDialogActivity;
import com.ixvitro.bqpublic.activity.main.VKFChatManager;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.database.TextMessageDB;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClearMessagesTest extends AppTestBase {

    @Test
    public void confirmingClearRemovesEveryMessageAndTheChatReloadsEmpty() {
        long now = System.currentTimeMillis();
        ChatRecordsTest.saveChat("from the service", now - 2000);
        ChatRecordsTest.saveMenuText("menu reply", now - 1000);
        VKFChatManager.getInstance().addUnreadCount();
        BqPublicActivity chatScreen = Robolectric.buildActivity(BqPublicActivity.class).setup().get();
        assertEquals(2, ChatRecordsTest.chatRows(chatScreen));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.clear_relativeLay).performClick();
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        ZzyDialogActivity dialog = Robolectric.buildActivity(ZzyDialogActivity.class, ask).setup().get();
        assertEquals(dialog.getString(R.string.chat_clear_all_record),
                ((TextView) dialog.findViewById(R.id.customDialogContentTv)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.customDialogCancelBtn).getVisibility());
        dialog.findViewById(R.id.customDialogConfirmBtn).performClick();

        assertTrue(waitFor(dialog::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(new ChatDB().getChatList(100).isEmpty());
        assertEquals(0, new SingleChatDB().getSingleChatNumByBasechat());
        assertTrue(new TextMessageDB().getAllItem().isEmpty());
        assertEquals(0, VKFChatManager.getInstance().getUnreadCount());
        assertEquals(0, ChatRecordsTest.chatRows(chatScreen));
    }
}
