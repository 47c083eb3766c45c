/*
 * Checks that tapping a phone number, a URL or an email address inside a sent message opens a
 * popup of actions, and that each chosen action starts the matching intent. tap turns a span's
 * character offset into a touch point using the real text layout. offered taps, then builds the
 * popup activity from the intent the tap started and stores it in popup. choose clicks one of the
 * popup's buttons, so it must follow offered for the same span.
 */
package com.ixvitro.bqpublic;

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
import com.ixvitro.bqpublic.custom.linkspan.ClickableEmailSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickablePhoneSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickableURLSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links in a message offer their actions (text laid out as on a device; a JVM of its own). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatLinkTest extends ChatTestBase {
    /**
     * The popup opened by the last offered call, which choose reads.
     */
    static PopwinDialogActivity popup;

    /** Taps the middle of the span's first character, as a finger would. */
    static void tap(TextView tv, Class<? extends ClickableSpan> kind) {
        Spanned text = (Spanned) tv.getText();
        // Only the first span of the requested kind is tapped; if there is none, the empty array
        // throws.
        int offset = text.getSpanStart(text.getSpans(0, text.length(), kind)[0]);
        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the middle of the span's first character: the left edges of that character and the
        // next are averaged, then the padding is added because layout coordinates start inside it.
        // Example: edges at 40 and 50 with padding 8 give 53.
        float x = tv.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        // y is the middle of that character's line, shifted by the top padding in the same way.
        float y = tv.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting 50 ms after the press makes this a tap, not a long press.
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the span and opens the popup it starts; returns the labels of the actions offered. */
    static List<String> offered(TextView tv, Class<? extends ClickableSpan> kind) {
        tap(tv, kind);
        // The tap starts PopwinDialogActivity instead of showing the popup directly, so the
        // started intent is taken from the shadow and used to build it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopwinDialogActivity.class.getName(), intent.getComponent().getClassName());
        popup = Robolectric.buildActivity(PopwinDialogActivity.class, intent).setup().get();
        ListView menu = popup.findViewById(R.id.bpContentLv);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each adapter item is a string resource id, read back here as its label.
            labels.add(popup.getString((Integer) menu.getAdapter().getItem(i)));
        }
        return labels;
    }

    /** Chooses an action of the open popup; returns the intent it starts. */
    static Intent choose(int label) {
        ListView menu = popup.findViewById(R.id.bpContentLv);
        // Only laid-out children are searched. If no button matches, nothing is clicked and the
        // finishing assertion fails.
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
        BqPublicActivity a = openChat();
        // One message holds all three kinds of link, so a single row serves every check.
        typeAndSend(a, "Call 021-55556666, see http://127.0.0.1/x. or mail help@example.com");
        assertTrue(waitFor(() -> count(a) == 1));
        TextView tv = row(a, 0).findViewById(R.id.chatTextTv);

        assertEquals(List.of(a.getString(R.string.tel_span_call), a.getString(R.string.tel_span_send_msg),
                a.getString(R.string.tel_span_copy), a.getString(R.string.cancel)), offered(tv, ClickablePhoneSpan.class));
        // The popup's title shows the tapped number.
        assertEquals("021-55556666", ((TextView) popup.findViewById(R.id.customDialogTitleTv)).getText().toString());
        Intent dial = choose(R.string.tel_span_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-55556666", dial.getDataString());

        assertEquals(List.of(a.getString(R.string.url_span_look), a.getString(R.string.url_span_copy),
                a.getString(R.string.cancel)), offered(tv, ClickableURLSpan.class));
        Intent open = choose(R.string.url_span_look);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/x", open.getDataString()); // the full stop is left out

        assertEquals(List.of(a.getString(R.string.email_span_copy), a.getString(R.string.email_span_send),
                a.getString(R.string.cancel)), offered(tv, ClickableEmailSpan.class));
        Intent mail = choose(R.string.email_span_send);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }
}
