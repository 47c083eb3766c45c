/*
 * Starts the app with the last sent message 50 hours back, lets it log in, then fires the next
 * alarm and expects the session to end instead of a beat.
 */
package com.ixvitro.bqpublic;

import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IdleDisconnectTest extends AppTestBase {

    /** Last wrote 50 h ago: still logged in at start (72 h), but the next beat lets the session go (48 h). */
    @Test
    public void beatAfterTwoSilentDaysDisconnectsInsteadOfBeating() {
        chat.setServiceActive(true);
        long visitor = returningVisitor();
        // 50 * 3 600 000 ms is 180 000 000 ms, which is 50 hours before now.
        SystemSetting.getInstance().setSendMessageLastTime(System.currentTimeMillis() - 50 * 3600_000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> GlobalData.isOnline() && chat.isVisitorOnline(visitor)));
        ShadowAlarmManager alarms = alarmsAfterLogin();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        assertTrue(waitFor(() -> GlobalData.IS_ACCOUNT_ONLINE == 1));
        // With no alarm left scheduled, no further beats follow.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
