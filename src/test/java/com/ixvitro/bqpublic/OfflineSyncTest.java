/*
 * Checks that text the service sent before the app started reaches the app once it logs in: the
 * service side is prepared first, then the main activity starts, and the test waits for both sides
 * to be online and for the text to be saved.
 */
package com.ixvitro.bqpublic;

import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.common.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class OfflineSyncTest extends AppTestBase {

    /** A visitor who wrote an hour ago opens the app; what the service sent meanwhile is synced and saved. */
    @Test
    public void messageSentWhileAwayArrivesThroughTheSyncAfterLogin() {
        chat.setServiceActive(true);
        long visitor = returningVisitor();
        chat.serviceSendText(visitor, "we answered while you were away");

        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(waitFor(() -> GlobalData.isOnline() && chat.isVisitorOnline(visitor)));
        assertTrue(waitFor(() -> chatSaved("we answered while you were away")));
    }
}
