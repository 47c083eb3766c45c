/*
 * Sends a face plus typed text from the chat screen and follows it to the servers, the message
 * list, the database and back to an empty input. Picking a face fills the input with a slash and a
 * face name, and typeAndSend appends, so the content sent is the face followed by the text; typing
 * afterwards is reported to the servers.
 */
package com.ixvitro.bqpublic;

import android.widget.EditText;
import android.widget.GridView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.faces.FacesConverter;

import org.junit.Test;

import java.util.Arrays;

import stub.chat.ChatServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sending from the chat screen; the first send logs the visitor in (a JVM of its own). */
public class ChatSendTest extends ChatTestBase {

    @Test
    public void textWithAFaceIsSavedSentAndAcknowledgedAndTypingIsNoticed() {
        BqPublicActivity a = openChat();
        a.findViewById(R.id.chatToolFaceBtn).performClick();
        assertTrue(waitFor(() -> a.findViewById(R.id.chatFaceLayout).isShown()));
        GridView faces = a.findViewById(R.id.chatFaceGv);
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        EditText input = a.findViewById(R.id.chatContentEt);
        String face = input.getText().toString();
        assertTrue(face.startsWith("/") && Arrays.asList(FacesConverter.getFaceNames()).contains(face.substring(1)));

        typeAndSend(a, "hello");
        assertTrue(waitFor(() -> !chat.visitorMessages().isEmpty()));
        ChatServers.Message sent = chat.visitorMessages().get(0);
        assertEquals(face + "hello", sent.content());
        assertEquals(SERVICE_ID, sent.to());
        // A matching send_sid ties the row on screen to the message the server received.
        assertTrue(waitFor(() -> count(a) == 1 && item(a, 0).getChatMessage().singleChat.send_sid == sent.sid()));
        assertEquals(face + "hello", new ChatDB().getChatList(10).get(0).singleChat.content);
        assertEquals("", input.getText().toString());

        // Typing after the send reaches the servers as the last typed text.
        input.append("x");
        assertTrue(waitFor(() -> "x".equals(chat.lastTyping())));
    }
}
