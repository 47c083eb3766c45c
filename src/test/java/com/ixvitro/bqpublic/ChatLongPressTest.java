/*
 * Checks the long-press popup on chat rows. A text the visitor sent is copied to the clipboard. A
 * file the service sent is downloaded, then deleted from disk, from the list and from the
 * database. popupButton reads a button from the latest popup window, which is the one the
 * preceding long press opened.
 */
package com.ixvitro.bqpublic;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.database.ChatDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A long press on a message offers what can be done with it (a JVM of its own). */
public class ChatLongPressTest extends ChatTestBase {
    /**
     * Holds the file the service sends; JUnit removes the folder after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static TextView popupButton(int id) {
        return (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id);
    }

    @Test
    public void longPressCopiesATextAndDeletesAFile() throws Exception {
        BqPublicActivity a = openChat();
        typeAndSend(a, "copy me");
        assertTrue(waitFor(() -> item(a, 0).isSendSuccess())); // logged in
        File notes = tmp.newFile("notes.txt");
        Files.writeString(notes.toPath(), "some notes");
        chat.serviceSendFile(notes);
        assertTrue(waitFor(() -> count(a) == 2));
        row(a, 1).findViewById(R.id.chatContentLayout).performClick(); // downloads it
        // The item holds the file's local path only after the download, so deletion is checked on
        // that copy.
        assertTrue(waitFor(() -> item(a, 1).getFileTrans().isDonwloaded));
        File file = new File(item(a, 1).getFileTrans().filePath);

        row(a, 0).findViewById(R.id.chatContentLayout).performLongClick();
        popupButton(R.id.chat_item_dialog_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getText().toString());

        row(a, 1).findViewById(R.id.chatContentLayout).performLongClick();
        popupButton(R.id.chat_item_dialog_del).performClick();
        // Deleting removes the local file as well as the row.
        assertFalse(file.exists());
        assertEquals(1, count(a));
        // Only the copied text is left in the database.
        assertEquals(1, new ChatDB().getChatList(10).size());
    }
}
