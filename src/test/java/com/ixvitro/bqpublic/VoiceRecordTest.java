/*
 * Records from the chat's hold-to-talk button for a new visitor, by feeding touch events. Three
 * attempts run in order, with pauses between them: one slid onto the tip and released there, one
 * released at once, and one held for two seconds. Only the last may leave a chat row and a visitor
 * message. It must be stored as type 2, sent as an audio marker with its file id, and uploaded
 * with the local file's bytes.
 */
package com.ixvitro.bqpublic;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stub.chat.ChatServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VoiceRecordTest extends ChatMediaTestBase {

    /**
     * A new visitor's first message is a voice: the send logs the visitor in and the voice goes out once.
     * Sliding onto the tip and releasing there cancels a recording; a clip under 1.5 s is dropped;
     * holding the record button, speaking two seconds and releasing saves, uploads and sends one.
     */
    @Test
    public void cancelledAndTooShortRecordingsAreDroppedAndAHeldOneIsSent() throws Exception {
        // An active service, so the first send can log the new visitor in.
        chat.setServiceActive(true);
        newVisitor();
        chatScreen = Robolectric.buildActivity(BqPublicActivity.class).setup();
        BqPublicActivity a = chatScreen.get();
        // Switches the input panel to the record button that takes the touches below.
        a.findViewById(R.id.chatShowRecordBtn).performClick();
        View button = a.findViewById(R.id.chatRecordBtn);
        View tip = a.findViewById(R.id.chatAudioTipLayout);
        TextView tipText = a.findViewById(R.id.chatCancelSendTv);
        touch(a, MotionEvent.ACTION_DOWN, button);
        assertTrue(waitFor(() -> tip.getVisibility() == View.VISIBLE));
        hold(2000);
        // Moving over the button and then over the tip puts the finger on the cancel area, which
        // must change the tip text to release-to-cancel.
        touch(a, MotionEvent.ACTION_MOVE, button);
        touch(a, MotionEvent.ACTION_MOVE, tip);
        assertEquals(a.getString(R.string.chat_release_cancel_send), tipText.getText().toString());
        touch(a, MotionEvent.ACTION_UP, tip);
        assertEquals(View.GONE, tip.getVisibility());
        // The cancelled recording must leave the audio folder empty.
        assertEquals(0, new File(FileUtil.mkDirs("audio")).list().length);

        hold(1000);
        touch(a, MotionEvent.ACTION_DOWN, button);
        assertTrue(waitFor(() -> tip.getVisibility() == View.VISIBLE));
        // Released at once, well under the 1.5 s minimum, so the app's custom toast view must say
        // the clip was too short.
        touch(a, MotionEvent.ACTION_UP, button);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.customToastTv);
        assertEquals(a.getString(R.string.chat_record_too_short), toast.getText().toString());

        hold(1000);
        // A second later, neither the cancelled nor the short clip has been saved or sent.
        assertTrue(new ChatDB().getChatList(10).isEmpty());
        assertTrue(chat.visitorMessages().isEmpty());

        touch(a, MotionEvent.ACTION_DOWN, button);
        assertTrue(waitFor(() -> tip.getVisibility() == View.VISIBLE));
        hold(2000);
        touch(a, MotionEvent.ACTION_UP, button);
        assertEquals(View.GONE, tip.getVisibility());
        // The held recording is saved as the only chat row as soon as the button is released.
        List<Chat> saved = new ChatDB().getChatList(10);
        assertEquals(1, saved.size());
        FileTranslation ft = saved.get(0).singleChat.fileTrans;
        assertEquals("2", ft.type);
        assertTrue(waitFor(() -> chat.visitorMessages().size() == 1));
        ChatServers.Message sent = chat.visitorMessages().get(0);
        // The content is the audio marker with the file id, then [2] and [1]. For example, file id
        // 57 gives [\INSAUDIOID:57][2][1].
        assertEquals("[\\INSAUDIOID:" + ft.fileid + "][2][1]", sent.content());
        // The upload can finish after the message has been sent, so the test waits for it before
        // comparing bytes.
        assertTrue(waitFor(() -> chat.uploadedFile(sent) != null));
        assertArrayEquals(Files.readAllBytes(new File(ft.filePath).toPath()),
                Files.readAllBytes(chat.uploadedFile(sent).toPath()));
    }
}
