/*
 * Checks that a picture and a text sent while the first login is held back both reach the service
 * once logins are released. holdLogins on the chat stub delays the login that the first send
 * starts. The picture is created and offered through the device media store and the
 * PictureTestBase helpers. The text is typed after that, and only then are logins let through.
 */
package com.ixvitro.bqpublic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ImagePreviewActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.host.DeviceMediaStore;

import static org.junit.Assert.assertTrue;

/** What is sent before the first login waits for it, then goes out (a JVM of its own). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatQueuedSendTest extends ChatTestBase {

    @Test
    public void aPictureAndATextSentBeforeTheLoginBothGoOutAfterIt() throws Exception {
        BqPublicActivity a = openChat();
        chat.holdLogins(true); // the login the first send starts is answered only after both sends
        // A 400 by 300 blue picture written under DCIM, then registered with the device media
        // store for the preview.
        File picture = PictureTestBase.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/sea.jpg"), 400, 300, Color.BLUE);
        // Media cell 0 opens the picker, and the result intent carries the picture's media-store
        // uri.
        ImagePreviewActivity preview = PictureTestBase.preview(a, PictureTestBase.mediaCell(a, 0),
                new Intent().setData(DeviceMediaStore.add(picture)));
        preview.findViewById(R.id.image_bottom_complete_btn).performClick();
        PictureTestBase.sendResult(a, preview);
        typeAndSend(a, "and a word");
        // Released only after both sends, so both wait while the visitor is offline.
        chat.holdLogins(false);

        // the picture goes out once its upload ends, so the two may arrive in either order
        assertTrue(waitFor(() -> chat.visitorMessages().size() == 2));
        // Matched by kind and by content, not by order.
        assertTrue(chat.visitorMessages().stream().anyMatch(m -> "picture".equals(m.kind())));
        assertTrue(chat.visitorMessages().stream().anyMatch(m -> "and a word".equals(m.content())));
    }
}
