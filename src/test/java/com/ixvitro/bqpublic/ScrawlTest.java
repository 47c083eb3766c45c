/*
 * Opens the scrawl from the fourth "+" cell, draws one stroke in colour B at height 100 and one in
 * colour C at height 300, undoes once and sends. The undo removes only the last stroke, so the
 * upload must show brush_b and no brush_c, and the chat's newest row must show brush_b too. It
 * must be the first visit in its process, since strokes from earlier visits would still be on the
 * canvas.
 */
package com.ixvitro.bqpublic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ScrawlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A first visit to the scrawl (its strokes and background survive visits in one process). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrawlTest extends PictureTestBase {

    @Test
    public void scrawlInTwoColoursWithOneUndoIsSent() throws Exception {
        BqPublicActivity chatAct = chatScreen();
        ScrawlActivity scrawl = Robolectric.buildActivity(ScrawlActivity.class, mediaCell(chatAct, 3)).setup().get();
        View canvas = scrawl.findViewById(R.id.scrawlView);

        pickColour(scrawl, R.id.brushColorBIv);
        stroke(canvas, 100);
        pickColour(scrawl, R.id.brushColorCIv);
        stroke(canvas, 300);
        scrawl.findViewById(R.id.scrawlUndoBtn).performClick();
        // Idles the main looper so any work the undo posted has run before the send.
        shadowOf(Looper.getMainLooper()).idle();
        scrawl.findViewById(R.id.common_titlebar_rightBtn).performClick();
        sendResult(chatAct, scrawl);

        Bitmap drawn = BitmapFactory.decodeFile(chat.uploadedFile(uploaded()).getPath());
        assertTrue(hasColour(drawn, scrawl.getResources().getColor(R.color.brush_b)));
        assertFalse(hasColour(drawn, scrawl.getResources().getColor(R.color.brush_c)));
        assertTrue(hasColour(rowPicture(chatAct, newest(chatAct)), scrawl.getResources().getColor(R.color.brush_b)));
    }

}
