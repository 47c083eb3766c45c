package com.ixvitro.bqpublic;

import android.app.AlarmManager;
import android.content.Context;

import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.common.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReloginTest extends AppTestBase {

    /**
     * The server forgets the session; the next beat is answered with 110 and the app logs in
     * again, on a session that carries chat.
     */
    @Test
    public void sessionTheServerDroppedIsLoggedInAgain() {
        chat.setServiceActive(true);
        long visitor = returningVisitor();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> GlobalData.isOnline() && chat.isVisitorOnline(visitor)));

        chat.dropSession(visitor);
        assertFalse(chat.isVisitorOnline(visitor));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        assertTrue(waitFor(() -> alarms.peekNextScheduledAlarm() != null)); // the login's last step
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        assertTrue(waitFor(() -> chat.isVisitorOnline(visitor) && GlobalData.isOnline()));
        // the new session carries chat again
        chat.serviceSendText(visitor, "are you still there?");
        assertTrue(waitFor(() -> chatSaved("are you still there?")));
    }
}
