/*
 * Logs a returning visitor in, then fires the heartbeat alarm by hand and checks that the server
 * hears from the client again and the app stays online.
 */
package com.ixvitro.bqpublic;

import com.ixvitro.bqpublic.broadcast.AlarmReceiver;
import com.ixvitro.bqpublic.common.GlobalData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeartbeatTest extends AppTestBase {

    /** The login starts a beat every 295 s; each beat reaches the server and renews the session there. */
    @Test
    public void heartbeatAlarmReachesTheServerAndKeepsTheSession() {
        long visitor = returningVisitorLoggedIn();
        ShadowAlarmManager alarms = alarmsAfterLogin();
        ScheduledAlarm beat = alarms.peekNextScheduledAlarm();
        // The login scheduled a repeating alarm at HEART_BEAT_TIME.
        assertEquals(AlarmReceiver.HEART_BEAT_TIME, beat.getIntervalMs());
        // the sync after the login is over: the client is quiet
        assertTrue(waitFor(() -> System.currentTimeMillis() - chat.lastHeardFrom(visitor) > 1000));
        // After a second of silence, any later contact time can only come from the fired beat.
        long before = chat.lastHeardFrom(visitor);

        alarms.fireAlarm(beat);

        assertTrue(waitFor(() -> chat.lastHeardFrom(visitor) > before));
        assertTrue(GlobalData.isOnline());
    }
}
