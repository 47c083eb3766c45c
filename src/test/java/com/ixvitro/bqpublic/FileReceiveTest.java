/*
 * Receives a file from the service over a slowed download and takes its row through each state:
 * not received, downloading, paused, resumed, whole and opened, then a second, expired file that
 * opens nothing. state and bar read a row's status text and progress bar, and the file's length on
 * disk shows how far the download got.
 */
package com.ixvitro.bqpublic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.entity.FileTranslation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import stub.chat.ChatServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileReceiveTest extends ChatMediaTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String state(BqPublicActivity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.chatFileStateTv)).getText().toString();
    }

    static ProgressBar bar(BqPublicActivity a, int position) {
        return row(a, position).findViewById(R.id.chatImagePb);
    }

    /**
     * A file from the service downloads when tapped, over a slow link: a tap pauses it, another
     * resumes it; once it is whole a tap opens it in another app. A file that expired says so.
     */
    @Test
    public void receivedFileDownloadsPausesResumesAndOpensAndAnExpiredOneSaysSo() throws Exception {
        BqPublicActivity a = openChat();
        chat.setFileDownloadSpeed(100_000);
        byte[] content = new byte[300_000];
        // Seeded random bytes keep the content the same on every run and let the final byte
        // comparison catch misplaced blocks.
        new Random(1).nextBytes(content);
        File doc = tmp.newFile("report.pdf");
        Files.write(doc.toPath(), content);
        chat.serviceSendFile(doc);
        assertTrue(waitFor(() -> count(a) == 1));
        assertEquals(a.getString(R.string.chat_not_recv), state(a, 0));

        clickRow(a, 0);
        assertTrue(waitFor(() -> bar(a, 0).getVisibility() == View.VISIBLE));
        // Lets part of the file arrive before the pause.
        hold(1000);
        clickRow(a, 0);
        assertTrue(waitFor(() -> a.getString(R.string.chat_paused).equals(state(a, 0))));
        FileTranslation ft = item(a, 0).getFileTrans();
        hold(500); // the block under way still lands
        long part = new File(ft.filePath).length();
        hold(1000);
        // No growth over a further second shows that the pause stopped the download.
        assertEquals(part, new File(ft.filePath).length());
        assertTrue(part > 0 && part < content.length);
        // Percent of bytes on disk, allowed 2 points off: 150 000 of 300 000 bytes must show
        // between 48 and 52.
        assertEquals(part * 100 / content.length, bar(a, 0).getProgress(), 2);

        // The resume writes into the same path, which must end byte for byte equal to what the
        // service sent.
        clickRow(a, 0);
        assertTrue(waitFor(() -> item(a, 0).getFileTrans().isDonwloaded));
        assertTrue(waitFor(() -> bar(a, 0).getVisibility() == View.GONE && state(a, 0).isEmpty()));
        assertArrayEquals(content, Files.readAllBytes(new File(ft.filePath).toPath()));

        // Once whole, a tap hands the file to another app as a pdf view.
        clickRow(a, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File(ft.filePath)), open.getData());
        assertEquals("application/pdf", open.getType());

        ChatServers.Message old = chat.serviceSendFile(doc);
        chat.expireFile(old);
        assertTrue(waitFor(() -> count(a) == 2));
        clickRow(a, 1);
        assertTrue(waitFor(() -> a.getString(R.string.chat_expired).equals(state(a, 1))));
        clickRow(a, 1);
        // A tap on an expired file starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
