/*
 * Drives recording a video message across three activities, each built as its own controller. The
 * chat's media cell starts VideoMessageActivity, stopping the recording starts VideoPlayActivity,
 * and Send finishes the preview. Nothing links these controllers, so the test pauses each caller
 * by hand, passes results back with receiveResult, and resumes the receivers in stack order. It
 * then checks the chat row, the single file message the server got, and the uploaded bytes.
 */
package com.ixvitro.bqpublic;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.VideoMessageActivity;
import com.ixvitro.bqpublic.activity.VideoPlayActivity;
import com.ixvitro.bqpublic.entity.FileTranslation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;

import stub.chat.ChatServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoMessageTest extends ChatMediaTestBase {

    /** The device shows the surface: its holder's callbacks hear it was created. */
    static void surfaceShown(SurfaceView v) {
        // Robolectric's fake holder only stores callbacks, so each one gets surfaceCreated by
        // hand, as a device would send when the surface appears.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
    }

    /** Record two seconds of video, preview it and send it: it goes out as an offline file, announced once. */
    @Test
    public void recordedVideoIsSentAsAnOfflineFileAndAnnouncedOnce() throws Exception {
        // Declares the camera feature and registers camera 0 as back-facing, so Robolectric's
        // Camera queries find a camera to open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        BqPublicActivity a = openChat();

        // Cell 2 of the media panel leads to the recorder, as the next assertion checks.
        tapMediaCell(a, 2);
        Intent toRecord = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoMessageActivity.class.getName(), toRecord.getComponent().getClassName());
        // The recorder is a separate controller and does not pause the chat screen, so the test
        // pauses it here.
        chatScreen.pause();
        ActivityController<VideoMessageActivity> recordScreen = Robolectric.buildActivity(VideoMessageActivity.class, toRecord).setup();
        VideoMessageActivity rec = recordScreen.get();
        surfaceShown(rec.findViewById(R.id.recordvideo_surface));
        rec.findViewById(R.id.startrecordbtn).performClick();
        // Records about 2.2 s, a little over the two seconds the test promises.
        hold(2200);
        rec.findViewById(R.id.stoprecordbtn).performClick();

        Intent toPreview = shadowOf(rec).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), toPreview.getComponent().getClassName());
        recordScreen.pause();
        VideoPlayActivity preview = Robolectric.buildActivity(VideoPlayActivity.class, toPreview).setup().get();
        surfaceShown(preview.findViewById(R.id.playvideo_surface));
        preview.findViewById(R.id.videosend).performClick();
        // Send must finish the preview at once; its result code and intent are read from the
        // shadow below.
        assertTrue(preview.isFinishing());

        // Results flow outward: preview to recorder, then recorder to chat. Each step is followed
        // by resuming the receiver so it handles the result.
        shadowOf(rec).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        recordScreen.resume();
        // The recorder finishes only after it has handled the preview's result, so the test waits
        // instead of asserting at once.
        assertTrue(waitFor(rec::isFinishing));
        shadowOf(a).receiveResult(toRecord, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
        chatScreen.resume();

        assertTrue(waitFor(() -> count(a) == 1));
        FileTranslation ft = item(a, 0).getFileTrans();
        assertTrue(ft.name.endsWith(".mp4"));
        assertTrue(waitFor(() -> chat.visitorMessages().size() == 1));
        ChatServers.Message sent = chat.visitorMessages().get(0);
        // Kind "file" is what the chat server records for a file notice, not for a chat, so the
        // video went out as an offline file.
        assertEquals("file", sent.kind());
        assertEquals(ft.name, sent.name());
        // The bytes the server kept must equal the local recording, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(ft.filePath).toPath()),
                Files.readAllBytes(chat.uploadedFile(sent).toPath()));
        // Waits three more seconds and counts again, so a second announcement of the same file
        // would fail the test.
        hold(3000);
        assertEquals(1, chat.visitorMessages().size());
    }
}
