/*
 * The service sends a three-second voice clip, and the test waits until the chat row is
 * downloaded, then checks its length, unread flag and bytes. A tap must start a MediaPlayer on the
 * local file and save the read flag. While playing, the screen-off timeout must be 60000 ms, and
 * SCREEN_TIMEOUT must be back once playback ends.
 */
package com.ixvitro.bqpublic;

import android.provider.Settings;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioQsItem;
import com.ixvitro.bqpublic.database.FileTranslationDB;
import com.ixvitro.bqpublic.entity.FileTranslation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VoicePlayTest extends ChatMediaTestBase {
    /**
     * A fresh folder for each test, holding the source clip; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A voice message from the service downloads by itself; a tap plays it and marks it heard. */
    @Test
    public void receivedVoiceIsDownloadedPlayedAndMarkedHeard() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the app creates; the last one is the player
        // started by the tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BqPublicActivity a = openChat();
        // A 3000 ms clip, which the chat item must report as 3 seconds.
        File voice = DeviceRecorder.amr(tmp.newFile("hello.amr"), 3000);
        chat.serviceSendVoice(voice);

        // Nothing here asks for the download, so the row must fetch the file by itself.
        assertTrue(waitFor(() -> count(a) == 1 && item(a, 0).getFileTrans().isDonwloaded));
        ChatAudioQsItem item = (ChatAudioQsItem) item(a, 0);
        FileTranslation ft = item.getFileTrans();
        assertEquals(3, item.getFileTimeLength());
        assertFalse(ft.isread);
        // The downloaded file must equal the clip the service sent.
        assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(new File(ft.filePath).toPath()));
        DeviceRecorder.playable(new File(ft.filePath), 3000);

        clickRow(a, 0);

        assertTrue(item.isPlaying);
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(ft.filePath), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Read back from the database rather than from the item, so the read flag must have been
        // saved.
        assertTrue(new FileTranslationDB().findFileTranslationById(ft.id).isread);
        assertEquals(60000, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(waitFor(() -> !item.isPlaying)); // played to the end
        assertEquals(SCREEN_TIMEOUT, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }
}
