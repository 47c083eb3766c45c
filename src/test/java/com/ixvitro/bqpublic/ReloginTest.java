/*
 * After the server drops a logged-in visitor's session, firing the next scheduled alarm makes the
 * app log in again; the test waits for both sides to be online, then checks that text the service
 * sends on the new session is saved.
 */
package com.ixvitro.bqpublic;

import com.ixvitro.bqpublic.common.GlobalData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReloginTest extends AppTestBase {

    /**
     * The server forgets the session; the next beat is answered with 110 and the app logs in
     * again, on a session that carries chat.
     */
    @Test
    public void sessionTheServerDroppedIsLoggedInAgain() {
        long visitor = returningVisitorLoggedIn();

        chat.dropSession(visitor);
        assertFalse(chat.isVisitorOnline(visitor));
        ShadowAlarmManager alarms = alarmsAfterLogin();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        assertTrue(waitFor(() -> chat.isVisitorOnline(visitor) && GlobalData.isOnline()));
        // the new session carries chat again
        chat.serviceSendText(visitor, "are you still there?");
        assertTrue(waitFor(() -> chatSaved("are you still there?")));
    }
}
