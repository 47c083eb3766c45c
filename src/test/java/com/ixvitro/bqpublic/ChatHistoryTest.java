/*
 * Checks how the chat pages its history. The service sends messages until there are fifteen. After
 * the chat is reopened it lists only the ten newest, until a pull-down gesture loads the other
 * five above them. pullDown and texts are helpers for the single test, and ChatTestBase supplies
 * opening, sending and leaving the chat.
 */
package com.ixvitro.bqpublic;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvitro.bqpublic.activity.BqPublicActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat lists the newest messages; a pull lists older ones (a JVM of its own). */
public class ChatHistoryTest extends ChatTestBase {

    /**
     * A drag from y 100 to 900 in steps of 50, all stamped with one event time, so the list sees a
     * single downward pull.
     */
    static void pullDown(BqPublicActivity a) {
        long t = SystemClock.uptimeMillis();
        a.chatLv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            a.chatLv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        a.chatLv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    static List<String> texts(BqPublicActivity a) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(a); i++) {
            texts.add(text(a, i));
        }
        return texts;
    }

    /** The service's replies come a second apart, as a person types them; the pull lists each older one once. */
    @Test
    public void chatListsNewestMessagesAndPullingDownListsOlderOnes() {
        BqPublicActivity a = openChat();
        typeAndSend(a, "m1");
        assertTrue(waitFor(() -> item(a, 0).isSendSuccess())); // logged in
        // m2 to m15 come from the service; with the visitor's m1 that makes fifteen messages.
        for (int i = 2; i <= 15; i++) {
            nextSecond(); // the service stamps whole seconds
            chat.serviceSendText("m" + i);
        }
        assertTrue(waitFor(() -> count(a) == 15));
        // the newest reply is brought into view
        assertTrue(waitFor(() -> a.chatLv.getLastVisiblePosition() == a.chatLv.getCount() - 1));
        leaveChat();

        BqPublicActivity again = chatTab();
        List<String> newest = texts(again);
        assertEquals(10, newest.size());
        pullDown(again);
        assertTrue(waitFor(() -> count(again) == 15));
        // The ten shown first must be the last ten after the pull, in the same order, with the
        // five older ones above them.
        assertEquals(newest, texts(again).subList(5, 15));
        // No text appears twice among the fifteen, so the pull repeats no row that was already
        // listed.
        assertEquals(15, new HashSet<>(texts(again)).size());
    }
}
