/*
 * Sends a file through the chat screen's "+" grid and checks that it reaches the servers once. It
 * makes a 70 000-byte file with a space in its name, answers the chooser with that file's URI,
 * then compares the row's file entry, the visitor message and the uploaded bytes.
 */
package com.ixvitro.bqpublic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.entity.FileTranslation;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import stub.chat.ChatServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileSendTest extends ChatMediaTestBase {

    /** The "+" grid's file cell opens a chooser; the chosen file is uploaded and announced once. */
    @Test
    public void chosenFileIsUploadedToTheOfflineFileServerAndAnnouncedOnce() throws Exception {
        BqPublicActivity a = openChat();
        File doc = new File(Environment.getExternalStorageDirectory(), "Download/price list.pdf");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), new byte[70_000]);

        // Cell 4 is the file cell, as the label check below confirms.
        tapMediaCell(a, 4);
        GridView grid = a.findViewById(R.id.mediaadd_grid);
        assertEquals(a.getString(R.string.chat_tool_file), ((TextView) grid.getChildAt(4).findViewById(R.id.name)).getText().toString());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Robolectric does not run the chooser, so its result is handed back to the activity by
        // hand.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

        assertTrue(waitFor(() -> count(a) == 1));
        FileTranslation ft = item(a, 0).getFileTrans();
        assertEquals("price list.pdf", ft.name);
        assertTrue(waitFor(() -> chat.visitorMessages().size() == 1));
        ChatServers.Message sent = chat.visitorMessages().get(0);
        assertEquals("file", sent.kind());
        // The message names the upload by the same id the row holds.
        assertEquals(ft.fileid, sent.fileId());
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(chat.uploadedFile(sent).toPath()));
        // Three quiet seconds must bring neither a second message nor a second row.
        hold(3000);
        assertEquals(1, chat.visitorMessages().size());
        assertEquals(1, count(a));
    }
}
