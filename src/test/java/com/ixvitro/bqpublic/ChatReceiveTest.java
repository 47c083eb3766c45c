/*
 * Checks what happens when the service sends a message. With the chat in front, the message is
 * listed, saved with the service as sender, and the ring asset plays. With the app in the
 * background, it raises the unread badge and posts one notification that opens the chat. The setup
 * adds every MediaPlayer the app creates to players and gives the shadow player media info to
 * start with, so the test can read the ring's state and data source.
 */
package com.ixvitro.bqpublic;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.entity.Chat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages from the service, with the chat open and with the app in the background (a JVM of its own). */
public class ChatReceiveTest extends ChatTestBase {
    /**
     * Shadows of media players in creation order; index 0 is the first sound played.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void deviceSoundOn() {
        // the device's system volume is up (the host's starts at 0, which skips the ring)
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        // its player plays any sound for a second; a part of the app's package is known by its offset
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The player's source and the expected source below both go through this transform, so
        // they match exactly when their offsets match.
        DataSource.setFileDescriptorTransform((fd, offset) -> "package part at " + offset);
        // Registered in each test before the app creates any player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void aMessageFromTheServiceIsListedSavedRingsAndIsCountedAndNotifiedWhenTheAppIsNotInFront() throws Exception {
        BqPublicActivity a = openChat();
        typeAndSend(a, "hello");
        assertTrue(waitFor(() -> GlobalData.isOnline() && !chat.visitorMessages().isEmpty()));

        chat.serviceSendText("Welcome, how can we help?");
        assertTrue(waitFor(() -> count(a) == 2 && text(a, 1).equals("Welcome, how can we help?")));
        List<Chat> saved = new ChatDB().getChatList(10);
        // Index 1 is the service's reply; index 0 is the visitor's hello.
        assertEquals("Welcome, how can we help?", saved.get(1).singleChat.content);
        assertEquals(SERVICE_ID, saved.get(1).singleChat.sender);
        assertTrue(waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        // The ring is the packaged msg.mp3 asset, identified by its start offset through the
        // transform set above.
        AssetFileDescriptor ring = a.getAssets().openFd("msg.mp3");
        assertEquals(DataSource.toDataSource(ring.getFileDescriptor(), ring.getStartOffset(), ring.getLength()),
                players.get(0).getDataSource());

        // the user leaves the chat, then the app
        leaveChat();
        // main is paused and stopped, so the app is no longer in front.
        main.pause().stop();
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // No notice was posted while the app was in front.
        assertEquals(0, shadowOf(notices).size());

        chat.serviceSendText("Are you still there?");
        TextView badge = main.get().findViewById(R.id.chatUnreadCountTv);
        assertTrue(waitFor(() -> main.get().findViewById(R.id.chatUnreadView).getVisibility() == View.VISIBLE
                && "1".equals(badge.getText().toString())));
        assertTrue(waitFor(() -> shadowOf(notices).size() == 1));
        Notification n = shadowOf(notices).getAllNotifications().get(0);
        // The ticker has more text before the message, so only its end is checked.
        assertTrue(n.tickerText.toString().endsWith("Are you still there?"));
        // Tapping the notice opens the chat screen.
        assertEquals(BqPublicActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
