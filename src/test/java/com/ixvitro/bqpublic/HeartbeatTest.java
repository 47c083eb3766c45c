package com.ixvitro.bqpublic;

import android.app.AlarmManager;
import android.content.Context;

import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.broadcast.AlarmReceiver;
import com.ixvitro.bqpublic.common.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HeartbeatTest extends AppTestBase {

    /** The login starts a beat every 295 s; each beat reaches the server and renews the session there. */
    @Test
    public void heartbeatAlarmReachesTheServerAndKeepsTheSession() {
        chat.setServiceActive(true);
        returningVisitor(31003);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> GlobalData.isOnline() && chat.isVisitorOnline(31003)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ScheduledAlarm beat = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmReceiver.HEART_BEAT_TIME, beat.getIntervalMs());
        // the sync after the login is over: the client is quiet
        assertTrue(waitFor(() -> System.currentTimeMillis() - chat.lastHeardFrom(31003) > 1000));
        long before = chat.lastHeardFrom(31003);

        alarms.fireAlarm(beat);

        assertTrue(waitFor(() -> chat.lastHeardFrom(31003) > before));
        assertTrue(GlobalData.isOnline());
    }
}
