/*
 * Starts MainActivity with a returning visitor whose stored password has been overwritten. It
 * waits until both GlobalData and the chat server show that visitor online, then checks a new
 * password was stored.
 */
package com.ixvitro.bqpublic;

import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class VisitorLoginTest extends AppTestBase {

    /**
     * The app holds a password the service no longer knows: the login at start is refused, so the
     * app registers the visitor again and logs in with the password it is given.
     */
    @Test
    public void refusedPasswordMakesTheAppRegisterAgainAndLogIn() {
        // The service must be active; otherwise start-up ends on the expired screen, as
        // ServiceExpiredTest shows.
        chat.setServiceActive(true);
        long visitor = returningVisitor();
        // Set after returningVisitor, so this password, not the issued one, is what start-up
        // sends.
        SystemSetting.getInstance().setVisitor_Password("an old password");

        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(waitFor(() -> GlobalData.isOnline() && chat.isVisitorOnline(visitor)));
        // The stored password changed, which shows registration ran again.
        assertNotEquals("an old password", SystemSetting.getInstance().getVisitor_Password());
    }
}
