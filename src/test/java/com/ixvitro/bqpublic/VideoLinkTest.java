/*
 * Follows a video message from the chat into VideoActivity. The message, asked for through the
 * chat menu, is tapped, and the started intent must carry LINK. The player screen is then checked
 * through Robolectric's ShadowVideoView. The test fires the prepared callback by hand, then drives
 * the activity through a screen-off broadcast, stop and restart, checking the player state and
 * that the loading dialog stays closed.
 */
package com.ixvitro.bqpublic;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoLinkTest extends ChatMediaTestBase {
    /**
     * The link the message must carry. It is compared both with the intent extra and with the URI
     * the video view was given.
     */
    static final String LINK = "http://127.0.0.1:8081/video/tour.mp4";

    /**
     * The site's video message, asked for from the menu, is tapped: VideoActivity streams its link,
     * loads until the player is ready, and pauses while the screen is off without loading again.
     */
    @Test
    public void videoMessageLinkPlaysInVideoActivity() {
        BqPublicActivity a = startAtChat();
        menuMessage(a, "Media", "Video");
        // The requested video arrives as the newest row, so count minus one taps it.
        clickRow(a, count(a) - 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(LINK, play.getStringExtra(VideoActivity.VIDEO_LINK_INTENT));

        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, play).setup();
        ShadowVideoView video = shadowOf((VideoView) screen.get().findViewById(R.id.video_view));
        // Waits until the view holds LINK. START then shows playback was requested before the
        // player was prepared, while the loading dialog is still up.
        assertTrue(waitFor(() -> LINK.equals(video.getVideoURIString())));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        video.getOnPreparedListener().onPrepared(null); // the player has buffered enough
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the main looper so the app can handle the screen-off broadcast before the activity
        // is paused.
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        screen.restart().start().resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Coming back after screen-off must not show the loading dialog again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
