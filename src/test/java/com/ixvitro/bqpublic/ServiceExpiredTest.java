/*
 * Checks start-up against a service that was never marked active. MainActivity's login must start
 * OverTimeActivity. Once that screen is set up, neither GlobalData nor the `chat` server may show
 * the visitor online.
 */
package com.ixvitro.bqpublic;

import android.content.Intent;

import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.activity.OverTimeActivity;
import com.ixvitro.bqpublic.common.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceExpiredTest extends AppTestBase {

    /** Without the service marked active, the login at start ends on the expired screen, not online. */
    @Test
    public void loginOfAnUnpaidServiceEndsOnTheExpiredScreen() {
        long visitor = returningVisitor();

        Robolectric.buildActivity(MainActivity.class).setup();

        // A one-slot array lets the lambda below hand the found intent out, since a lambda may
        // only capture effectively final locals.
        Intent[] expired = new Intent[1];
        assertTrue(waitFor(() -> {
            Intent i;
            // Each poll drains the whole queue of started intents, so the OverTimeActivity intent
            // is found even when other intents were queued before it. getComponent is null for
            // implicit intents, hence the null check.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(OverTimeActivity.class.getName())) {
                    expired[0] = i;
                }
            }
            return expired[0] != null;
        }));
        // The expired screen is built from the exact intent the app sent, so it sees the same
        // extras.
        Robolectric.buildActivity(OverTimeActivity.class, expired[0]).setup();
        assertFalse(GlobalData.isOnline());
        assertFalse(chat.isVisitorOnline(visitor));
    }
}
