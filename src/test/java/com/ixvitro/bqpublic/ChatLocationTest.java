/*
 * Checks that a device location reported while the chat screen is open reaches the chat service
 * after login. The test grants location permissions and has the location manager's shadow report a
 * GPS position. Sending text then starts the login that carries the position.
 */
package com.ixvitro.bqpublic;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixvitro.bqpublic.activity.BqPublicActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.chat.ChatServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fix taken when the chat opens goes to the service after login (a JVM of its own). */
public class ChatLocationTest extends ChatTestBase {

    @Test
    public void theFixTakenWhenTheChatOpensIsSentAfterLogin() {
        // Granted before openChat, so both permissions already hold when the chat screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BqPublicActivity a = openChat();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        // Reported after the chat screen is up, through the location manager taken from that
        // screen's context.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        typeAndSend(a, "hello");
        assertTrue(waitFor(() -> chat.lastLocation() != null));
        ChatServers.Location sent = chat.lastLocation();
        // The stub keeps coordinates as text, so they are compared as the strings the app sent.
        assertEquals("121.5", sent.longitude());
        assertEquals("31.25", sent.latitude());
    }
}
