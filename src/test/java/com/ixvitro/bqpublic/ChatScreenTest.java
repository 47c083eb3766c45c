package com.ixvitro.bqpublic;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.activity.chat.ChatModel;
import com.ixvitro.bqpublic.custom.linkspan.ClickableEmailSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickablePhoneSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickableURLSpan;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen without a chat login: history, long press, links (text laid out as on a device). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest extends ChatTestBase {
    static PopwinDialogActivity popup;

    static void pullDown(BqPublicActivity a) {
        long t = SystemClock.uptimeMillis();
        a.chatLv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            a.chatLv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        a.chatLv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void chatListsNewestMessagesAndPullingDownListsOlderOnes() {
        for (int i = 1; i <= 15; i++) {
            saveSentText("m" + i);
        }
        BqPublicActivity a = openChat();
        assertEquals(10, count(a));
        assertEquals("m6", text(a, 0));
        assertEquals("m15", text(a, 9));

        pullDown(a);
        assertTrue(waitFor(() -> count(a) == 15));
        assertEquals("m1", text(a, 0));
        assertEquals("m15", text(a, 14));
    }

    static TextView popupButton(int id) {
        return (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id);
    }

    @Test
    public void longPressCopiesATextAndDeletesAFile() throws Exception {
        saveSentText("copy me");
        BqPublicActivity a = openChat();
        File file = new File(FileUtil.mkDirs("other"), "notes.txt");
        Files.writeString(file.toPath(), "some notes");
        ChatModel model = a.getModel();
        new ChatMessageManager().saveMessage(
                model.getSendFileBaseChatMessage(model.prepareFileTransaction(file.getPath(), 4)), true);
        assertTrue(waitFor(() -> count(a) == 2 && row(a, 1) != null));

        row(a, 0).findViewById(R.id.chatContentLayout).performLongClick();
        popupButton(R.id.chat_item_dialog_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getText().toString());

        row(a, 1).findViewById(R.id.chatContentLayout).performLongClick();
        popupButton(R.id.chat_item_dialog_del).performClick();
        assertFalse(file.exists());
        assertEquals(1, count(a));
        assertEquals(1, new ChatDB().getChatList(10).size());
    }

    /** Taps the middle of the span's first character, as a finger would. */
    static void tap(TextView tv, Class<? extends ClickableSpan> kind) {
        Spanned text = (Spanned) tv.getText();
        int offset = text.getSpanStart(text.getSpans(0, text.length(), kind)[0]);
        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = tv.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        float y = tv.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the span and opens the popup it starts; returns the labels of the actions offered. */
    static List<String> offered(TextView tv, Class<? extends ClickableSpan> kind) {
        tap(tv, kind);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopwinDialogActivity.class.getName(), intent.getComponent().getClassName());
        popup = Robolectric.buildActivity(PopwinDialogActivity.class, intent).setup().get();
        ListView menu = popup.findViewById(R.id.bpContentLv);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            labels.add(popup.getString((Integer) menu.getAdapter().getItem(i)));
        }
        return labels;
    }

    /** Chooses an action of the open popup; returns the intent it starts. */
    static Intent choose(int label) {
        ListView menu = popup.findViewById(R.id.bpContentLv);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView button = menu.getChildAt(i).findViewById(R.id.bpItemBtn);
            if (button.getText().toString().equals(popup.getString(label))) {
                button.performClick();
            }
        }
        assertTrue(popup.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappingAPhoneNumberAUrlAndAnEmailAddressOffersTheirActions() {
        saveSentText("Call 021-55556666, see www.example.com or mail help@example.com");
        BqPublicActivity a = openChat();
        assertTrue(waitFor(() -> row(a, 0) != null));
        TextView tv = row(a, 0).findViewById(R.id.chatTextTv);

        assertEquals(List.of(a.getString(R.string.tel_span_call), a.getString(R.string.tel_span_send_msg),
                a.getString(R.string.tel_span_copy), a.getString(R.string.cancel)), offered(tv, ClickablePhoneSpan.class));
        assertEquals("021-55556666", ((TextView) popup.findViewById(R.id.customDialogTitleTv)).getText().toString());
        Intent dial = choose(R.string.tel_span_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-55556666", dial.getDataString());

        assertEquals(List.of(a.getString(R.string.url_span_look), a.getString(R.string.url_span_copy),
                a.getString(R.string.cancel)), offered(tv, ClickableURLSpan.class));
        Intent open = choose(R.string.url_span_look);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.example.com", open.getDataString());

        assertEquals(List.of(a.getString(R.string.email_span_copy), a.getString(R.string.email_span_send),
                a.getString(R.string.cancel)), offered(tv, ClickableEmailSpan.class));
        Intent mail = choose(R.string.email_span_send);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }
}
