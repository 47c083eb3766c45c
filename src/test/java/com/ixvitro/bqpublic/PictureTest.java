/*
 * Exercises sending and receiving pictures end to end through the chat screen. Each test opens the
 * screen with chatScreen, plays the other apps by answering the intents the "+" grid starts, hands
 * the finished preview, camera or scrawl screen's result back with sendResult, then checks the
 * upload on the chat server with uploaded and the row in the list. Received pictures come from
 * chat.serviceSendPicture and are located with receivedPicture once their thumbnail is on disk.
 * Native graphics mode gives real bitmaps, so colours are checked pixel by pixel with hasColour.
 */
package com.ixvitro.bqpublic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.activity.ImagePreviewActivity;
import com.ixvitro.bqpublic.activity.ScrawlActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatFileItem;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.util.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import stub.chat.ChatServers.Message;
import stub.host.DeviceMediaStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures sent from the gallery, the camera and a scrawl; pictures received and viewed full screen. */

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends PictureTestBase {

    @Test
    public void galleryPictureIsPreviewedWithItsSizeThenSentCompressed() throws Exception {
        BqPublicActivity chatAct = chatScreen();
        // A 2000 by 1500 solid blue JPEG, large enough that the app must scale it down to show and
        // send it.
        File picture = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg"), 2000, 1500, Color.BLUE);

        Intent pick = mediaCell(chatAct, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture's content URI from DeviceMediaStore is the gallery's answer; the chat
        // screen then opens the preview.
        ImagePreviewActivity preview = preview(chatAct, pick, new Intent().setData(DeviceMediaStore.add(picture)));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.gestureImage).getVisibility());
        Bitmap shown = shownBitmap(preview.findViewById(R.id.gestureImage));
        // The 2000-pixel-wide original is shown 960 wide, so the preview holds a scaled bitmap,
        // not the full picture.
        assertEquals(960, shown.getWidth());
        assertTrue(hasColour(shown, Color.BLUE));

        preview.findViewById(R.id.image_bottom_complete_btn).performClick();
        File sent = sendResult(chatAct, preview);
        // The size line is checked only after the send, against the length of the compressed file
        // the preview produced.
        assertEquals("Image size: " + DataUtil.getShowFileSizeString(sent.length()),
                ((TextView) preview.findViewById(R.id.imagesizemsg)).getText().toString());
        assertEquals(960, BitmapFactory.decodeFile(sent.getPath()).getWidth());

        Message m = uploaded();
        // The server must hold exactly the compressed bytes, and the chat is saved with a marker
        // carrying the upload's file id.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(chat.uploadedFile(m).toPath()));
        assertTrue(chatSaved("[\\INSPICID:" + m.fileId() + "]"));
        // The newest row must show the sent picture, still blue after compression.
        assertTrue(hasColour(rowPicture(chatAct, newest(chatAct)), Color.BLUE));
    }

    @Test
    public void fileFromTheGalleryThatIsNoPictureIsRefused() throws Exception {
        BqPublicActivity chatAct = chatScreen();
        File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
        notes.getParentFile().mkdirs();
        // A text file is handed back as the gallery's pick.
        Files.writeString(notes.toPath(), "not a picture");

        Intent pick = mediaCell(chatAct, 0);
        shadowOf(chatAct).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DeviceMediaStore.add(notes)));

        assertEquals("Please choose a picture", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no preview screen may be started for the refused file.
        assertNull(shadowOf(chatAct).getNextStartedActivityForResult());
    }

    /** The camera writes its photo where the app asked; the original is sent after the confirm. */
    @Test
    public void cameraPhotoIsSentAsOriginalAfterTheConfirm() throws Exception {
        BqPublicActivity chatAct = chatScreen();

        Intent capture = mediaCell(chatAct, 1);
        // Cell 1 of the "+" grid starts the camera; no toast before it means nothing has been
        // refused so far.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNull(ShadowToast.getTextOfLatestToast());
        byte[] original = Files.readAllBytes(picture(File.createTempFile("photo", ".jpg"), 1200, 900, Color.GREEN).toPath());
        // The test plays the camera: it writes the JPEG bytes to the EXTRA_OUTPUT URI the app
        // supplied, so the camera's answer carries no data.
        try (OutputStream out = chatAct.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(original);
        }
        ImagePreviewActivity preview = preview(chatAct, capture, new Intent());

        preview.findViewById(R.id.common_titlebar_rightBtn).performClick();
        // Title bar button, then the bottom menu's first item, then the dialog's confirm: the path
        // on which the original, not a compressed copy, is sent.
        bottomMenuItem(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogConfirmBtn).performClick();

        // Both the file handed back and the uploaded copy must match the camera's bytes exactly.
        assertArrayEquals(original, Files.readAllBytes(sendResult(chatAct, preview).toPath()));
        assertArrayEquals(original, Files.readAllBytes(chat.uploadedFile(uploaded()).toPath()));
    }

    @Test
    public void originalOverFiveMegabytesIsNotSent() throws Exception {
        BqPublicActivity chatAct = chatScreen();
        // A 1000 by 800 JPEG followed by 5 * 1024 * 1024 = 5,242,880 zero bytes exceeds 5 MB
        // however small its image data is.
        File big = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg"), 1000, 800, Color.BLUE);
        // a picture file of over 5 MB: what follows the JPEG's end is no part of its image
        Files.write(big.toPath(), new byte[5 * 1024 * 1024], StandardOpenOption.APPEND);
        Intent pick = mediaCell(chatAct, 0);
        ImagePreviewActivity preview = preview(chatAct, pick, new Intent().setData(DeviceMediaStore.add(big)));

        preview.findViewById(R.id.common_titlebar_rightBtn).performClick();
        bottomMenuItem(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogConfirmBtn).performClick();

        // Same confirm path as the camera test; here a toast refuses the send and the preview
        // stays open.
        assertEquals("Image exceeds 5 MB and cannot be sent", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
    }

    /** A gallery file named as a picture that cannot be decoded: leaving its preview keeps the user's file. */
    @Test
    public void undecodablePictureIsKeptWhenItsPreviewIsLeft() throws Exception {
        BqPublicActivity chatAct = chatScreen();
        File broken = new File(Environment.getExternalStorageDirectory(), "DCIM/broken.jpg");
        broken.getParentFile().mkdirs();
        // The .jpg name lets it pass as a picture, yet its content is text that no decoder
        // accepts.
        Files.writeString(broken.toPath(), "no picture in here");

        shadowOf(chatAct).receiveResult(mediaCell(chatAct, 0), Activity.RESULT_OK, new Intent().setData(DeviceMediaStore.add(broken)));
        ActivityController<ImagePreviewActivity> preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(chatAct).getNextStartedActivityForResult().intent).setup();
        preview.get().findViewById(R.id.common_titlebar_leftBtn).performClick();
        assertTrue(preview.get().isFinishing());
        // The lifecycle is driven down to destroy, so any clean-up on leaving the preview has run
        // before the file is checked.
        preview.pause().stop().destroy();

        assertTrue(broken.exists());
    }

    /** Received on Wi-Fi the thumbnail comes by itself; a tap opens the gallery, which fetches the original. */
    @Test
    public void receivedPictureIsListedThenViewedFullScreenAndSavedToTheAlbum() throws Exception {
        // Wi-Fi is set before the screen opens, so the received thumbnail is fetched without a
        // tap.
        onWifi();
        BqPublicActivity chatAct = chatScreen();
        File offer = picture(File.createTempFile("offer", ".jpg"), 800, 600, Color.RED);
        AbsChatFileItem item = receivedPicture(chatAct, chat.serviceSendPicture(visitor, offer));
        assertTrue(hasColour(rowPicture(chatAct, item), Color.RED));

        ChatGalleryImageActivity gallery = openGallery(chatAct, item);
        // The gallery fetches the original, so the test waits for the item's source file and then
        // compares it byte for byte with what the service sent.
        assertTrue(waitFor(() -> item.getFileTrans().isSourceFile() != null));
        assertArrayEquals(Files.readAllBytes(offer.toPath()), Files.readAllBytes(item.getFileTrans().isSourceFile().toPath()));
        AdapterView<?> pages = gallery.findViewById(R.id.gallery_image);
        // The gallery must open on the tapped picture's page, matched by file id.
        assertEquals(item.getFileTrans().fileid, ((Chat) pages.getSelectedItem()).singleChat.fileTrans.fileid);
        pages.getOnItemLongClickListener().onItemLongClick(pages, pages.getSelectedView(), 0, 0);
        // A long press on the page, then the bottom menu's first item, saves the picture; the
        // album folder must then hold exactly one file, equal to the sent one.
        bottomMenuItem(0).performClick();
        File album = new File(Environment.getExternalStorageDirectory(), "BqPublic/picture");
        assertTrue(waitFor(() -> album.list() != null && album.list().length == 1));
        assertArrayEquals(Files.readAllBytes(offer.toPath()), Files.readAllBytes(album.listFiles()[0].toPath()));
    }

    @Test
    public void receivedGifShowsAsGifInTheGallery() throws Exception {
        onWifi();
        BqPublicActivity chatAct = chatScreen();
        File gif = File.createTempFile("blink", ".gif");
        // Writes a two-frame 40 by 30 GIF, black then white, through ImageIO's sequence calls:
        // prepareWriteSequence, one writeToSequence per frame, then endWriteSequence.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int rgb : new int[] {0x000000, 0xFFFFFF}) {
                BufferedImage frame = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
                Graphics g = frame.getGraphics();
                g.setColor(new java.awt.Color(rgb));
                g.fillRect(0, 0, 40, 30);
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            writer.endWriteSequence();
        }

        ChatGalleryImageActivity gallery = openGallery(chatAct, receivedPicture(chatAct, chat.serviceSendPicture(visitor, gif)));
        AdapterView<?> pages = gallery.findViewById(R.id.gallery_image);
        assertTrue(waitFor(() -> pages.getSelectedView() != null && pages.getSelectedView()
                .findViewById(R.id.image_gallery_item_gif_image).getVisibility() == View.VISIBLE));
        // The GIF view is used and the plain image view is hidden for this page.
        assertEquals(View.GONE, pages.getSelectedView().findViewById(R.id.image_gallery_item_image).getVisibility());
        // its two frames take turns
        View shown = pages.getSelectedView().findViewById(R.id.image_gallery_item_gif_image);
        assertTrue(waitFor(() -> hasColour(shownBitmap(shown), Color.BLACK)));
        assertTrue(waitFor(() -> hasColour(shownBitmap(shown), Color.WHITE)));
    }

    /** Long press on a received picture, "scrawl": the scrawl starts over the picture and is sent. */
    @Test
    public void receivedPictureIsScrawledOverAndSent() throws Exception {
        onWifi();
        BqPublicActivity chatAct = chatScreen();
        // A 600 by 400 solid red picture, so the background and the brush colour can be told apart
        // in the upload.
        Message map = chat.serviceSendPicture(visitor, picture(File.createTempFile("map", ".jpg"), 600, 400, Color.RED));
        AbsChatFileItem item = receivedPicture(chatAct, map);

        // The long press goes through the decor view, so the row gets a real touch; it must open
        // the item's popup and not the gallery.
        longPress(chatAct, row(chatAct, item).findViewById(R.id.chatContentLayout));
        assertNull(shadowOf(chatAct).getNextStartedActivity()); // no gallery over the popup
        windowView(R.id.chat_item_dialog_scrawl).performClick();
        ScrawlActivity scrawl = Robolectric.buildActivity(ScrawlActivity.class,
                shadowOf(chatAct).getNextStartedActivityForResult().intent).setup().get();
        // No colour is picked; the upload must show this stroke in brush_a over the red picture.
        stroke(scrawl.findViewById(R.id.scrawlView), 100);
        scrawl.findViewById(R.id.common_titlebar_rightBtn).performClick();
        sendResult(chatAct, scrawl);

        Bitmap drawn = BitmapFactory.decodeFile(chat.uploadedFile(uploaded()).getPath());
        assertTrue(hasColour(drawn, Color.RED));
        assertTrue(hasColour(drawn, scrawl.getResources().getColor(R.color.brush_a)));
    }

}
