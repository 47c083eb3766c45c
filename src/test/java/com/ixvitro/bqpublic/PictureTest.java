package com.ixvitro.bqpublic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.activity.ImagePreviewActivity;
import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.activity.ScrawlActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatFileItem;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.util.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures sent from the gallery, the camera and a scrawl; pictures received and viewed full screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends AppTestBase {
    /** The app stays logged in across the tests of a class, so they share one visitor. */
    private static final long VISITOR = 32001;
    /** How many messages the visitor had sent when the test opened the chat. */
    private int sentBefore;

    @Test
    public void galleryPictureIsPreviewedWithItsSizeThenSentCompressed() throws Exception {
        BqPublicActivity chatAct = chatScreen();
        File picture = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg"), 2000, 1500, Color.BLUE);

        Intent pick = mediaCell(chatAct, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ImagePreviewActivity preview = preview(chatAct, pick, new Intent().setData(DeviceMediaStore.add(picture)));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.gestureImage).getVisibility());
        Bitmap shown = shownBitmap(preview.findViewById(R.id.gestureImage));
        assertEquals(960, shown.getWidth());
        assertTrue(hasColour(shown, Color.BLUE));

        preview.findViewById(R.id.image_bottom_complete_btn).performClick();
        File sent = sendResult(chatAct, preview);
        assertEquals("Image size: " + DataUtil.getShowFileSizeString(sent.length()),
                ((TextView) preview.findViewById(R.id.imagesizemsg)).getText().toString());
        assertEquals(960, BitmapFactory.decodeFile(sent.getPath()).getWidth());

        Message m = uploaded();
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(chat.uploadedFile(m).toPath()));
        assertTrue(chatSaved("[\\INSPICID:" + m.fileId() + "]"));
    }

    @Test
    public void fileFromTheGalleryThatIsNoPictureIsRefused() throws Exception {
        BqPublicActivity chatAct = chatScreen();
        File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
        notes.getParentFile().mkdirs();
        Files.writeString(notes.toPath(), "not a picture");

        Intent pick = mediaCell(chatAct, 0);
        shadowOf(chatAct).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DeviceMediaStore.add(notes)));

        assertEquals("Please choose a picture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chatAct).getNextStartedActivityForResult());
    }

    /** The camera writes its photo where the app asked; the original is sent after the confirm. */
    @Test
    public void cameraPhotoIsSentAsOriginalAfterTheConfirm() throws Exception {
        BqPublicActivity chatAct = chatScreen();

        Intent capture = mediaCell(chatAct, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1200, 900,
                Color.GREEN);
        byte[] original = Files.readAllBytes(photo.toPath());
        ImagePreviewActivity preview = preview(chatAct, capture, new Intent());

        preview.findViewById(R.id.common_titlebar_rightBtn).performClick();
        bottomMenuItem(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogConfirmBtn).performClick();

        assertEquals(photo, sendResult(chatAct, preview));
        assertArrayEquals(original, Files.readAllBytes(chat.uploadedFile(uploaded()).toPath()));
    }

    @Test
    public void originalOverFiveMegabytesIsNotSent() throws Exception {
        BqPublicActivity chatAct = chatScreen();
        File big = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg"), 1000, 800, Color.BLUE);
        // a picture file of over 5 MB: what follows the JPEG's end is no part of its image
        Files.write(big.toPath(), new byte[5 * 1024 * 1024], StandardOpenOption.APPEND);
        Intent pick = mediaCell(chatAct, 0);
        ImagePreviewActivity preview = preview(chatAct, pick, new Intent().setData(DeviceMediaStore.add(big)));

        preview.findViewById(R.id.common_titlebar_rightBtn).performClick();
        bottomMenuItem(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogConfirmBtn).performClick();

        assertEquals("Image exceeds 5 MB and cannot be sent", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
    }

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
        shadowOf(Looper.getMainLooper()).idle();
        scrawl.findViewById(R.id.common_titlebar_rightBtn).performClick();
        sendResult(chatAct, scrawl);

        Bitmap drawn = BitmapFactory.decodeFile(chat.uploadedFile(uploaded()).getPath());
        assertTrue(hasColour(drawn, scrawl.getResources().getColor(R.color.brush_b)));
        assertFalse(hasColour(drawn, scrawl.getResources().getColor(R.color.brush_c)));
    }

    /** Received on Wi-Fi the thumbnail comes by itself; a tap opens the gallery, which fetches the original. */
    @Test
    public void receivedPictureIsListedThenViewedFullScreenAndSavedToTheAlbum() throws Exception {
        onWifi();
        BqPublicActivity chatAct = chatScreen();
        File offer = picture(File.createTempFile("offer", ".jpg"), 800, 600, Color.RED);
        AbsChatFileItem item = receivedPicture(chatAct, chat.serviceSendPicture(VISITOR, offer));
        assertTrue(hasColour(shownBitmap(row(chatAct, item).findViewById(R.id.chatImageIv)), Color.RED));

        ChatGalleryImageActivity gallery = openGallery(chatAct, item);
        assertTrue(waitFor(() -> item.getFileTrans().isSourceFile() != null));
        assertArrayEquals(Files.readAllBytes(offer.toPath()), Files.readAllBytes(item.getFileTrans().isSourceFile().toPath()));
        AdapterView<?> pages = gallery.findViewById(R.id.gallery_image);
        assertEquals(item.getFileTrans().fileid, ((Chat) pages.getSelectedItem()).singleChat.fileTrans.fileid);
        pages.getOnItemLongClickListener().onItemLongClick(pages, pages.getSelectedView(), 0, 0);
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

        ChatGalleryImageActivity gallery = openGallery(chatAct, receivedPicture(chatAct, chat.serviceSendPicture(VISITOR, gif)));
        AdapterView<?> pages = gallery.findViewById(R.id.gallery_image);
        assertTrue(waitFor(() -> pages.getSelectedView() != null && pages.getSelectedView()
                .findViewById(R.id.image_gallery_item_gif_image).getVisibility() == View.VISIBLE));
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
        Message map = chat.serviceSendPicture(VISITOR, picture(File.createTempFile("map", ".jpg"), 600, 400, Color.RED));
        AbsChatFileItem item = receivedPicture(chatAct, map);

        row(chatAct, item).findViewById(R.id.chatContentLayout).performLongClick();
        windowView(R.id.chat_item_dialog_scrawl).performClick();
        ScrawlActivity scrawl = Robolectric.buildActivity(ScrawlActivity.class,
                shadowOf(chatAct).getNextStartedActivityForResult().intent).setup().get();
        stroke(scrawl.findViewById(R.id.scrawlView), 100);
        scrawl.findViewById(R.id.common_titlebar_rightBtn).performClick();
        sendResult(chatAct, scrawl);

        Bitmap drawn = BitmapFactory.decodeFile(chat.uploadedFile(uploaded()).getPath());
        assertTrue(hasColour(drawn, Color.RED));
        assertTrue(hasColour(drawn, scrawl.getResources().getColor(R.color.brush_a)));
    }

    private BqPublicActivity chatScreen() {
        chat.setServiceActive(true);
        returningVisitor(VISITOR);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> GlobalData.isOnline() && chat.isVisitorOnline(VISITOR)));
        sentBefore = chat.visitorMessages().size();
        return Robolectric.buildActivity(BqPublicActivity.class).setup().get();
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static File picture(File f, int w, int h, int colour) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** Clicks the "+" grid's cell; the intent the app started for a result. */
    private static Intent mediaCell(BqPublicActivity a, int cell) {
        a.findViewById(R.id.chatToolBarMoreBtn).performClick();
        GridView grid = a.findViewById(R.id.mediaadd_grid);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Gives the chat screen the other app's result; the preview it opens. */
    private static ImagePreviewActivity preview(BqPublicActivity chatAct, Intent request, Intent result) {
        shadowOf(chatAct).receiveResult(request, Activity.RESULT_OK, result);
        Intent toPreview = shadowOf(chatAct).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImagePreviewActivity.class, toPreview).setup().get();
    }

    /** Hands the finished screen's result to the chat screen; the file it sends. */
    private static File sendResult(BqPublicActivity chatAct, Activity screen) {
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(chatAct).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), result);
        return new File(result.getStringExtra("path"));
    }

    /** The picture this test sent, once its bytes are on the attachment server. */
    private Message uploaded() {
        assertTrue(waitFor(() -> chat.visitorMessages().size() > sentBefore
                && chat.uploadedFile(chat.visitorMessages().get(sentBefore)) != null));
        Message m = chat.visitorMessages().get(sentBefore);
        assertEquals("picture", m.kind());
        return m;
    }

    /** The view with this id in the newest window that has one (a popup, a dialog, an activity). */
    private static <T extends View> T windowView(int id) {
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        for (int i = windows.size() - 1; i >= 0; i--) {
            T v = windows.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no window shows " + id);
    }

    /** The bottom menu's item at this position. */
    private static View bottomMenuItem(int position) {
        return ((ViewGroup) windowView(R.id.bpContentLv)).getChildAt(position).findViewById(R.id.bpItemBtn);
    }

    private static void pickColour(ScrawlActivity scrawl, int colourView) {
        scrawl.findViewById(R.id.scrawlPalletBtn).performClick();
        windowView(colourView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal finger stroke at height y. */
    private static void stroke(View canvas, float y) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int x = 60; x <= 250; x += 10) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, y, 0));
    }

    private static Bitmap shownBitmap(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** Whether some pixel has the colour, give or take what JPEG makes of it. */
    private static boolean hasColour(Bitmap b, int colour) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour)) < 8) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ListAdapter chatAdapter(BqPublicActivity chatAct) {
        return ((HeaderViewListAdapter) chatAct.chatLv.getAdapter()).getWrappedAdapter();
    }

    /** The received picture's row once its thumbnail is on disk. */
    private static AbsChatFileItem receivedPicture(BqPublicActivity chatAct, Message m) {
        AbsChatFileItem[] found = new AbsChatFileItem[1];
        assertTrue(waitFor(() -> {
            ListAdapter a = chatAdapter(chatAct);
            for (int i = 0; i < a.getCount(); i++) {
                if (a.getItem(i) instanceof AbsChatFileItem item && item.getType() == 14
                        && item.getFileTrans().fileid == m.fileId() && item.getFileTrans().isThumbFile() != null) {
                    found[0] = item;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static View row(BqPublicActivity chatAct, AbsChatFileItem item) {
        ListAdapter a = chatAdapter(chatAct);
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) == item) {
                return a.getView(i, null, chatAct.chatLv);
            }
        }
        throw new AssertionError("not listed: " + item);
    }

    private static ChatGalleryImageActivity openGallery(BqPublicActivity chatAct, AbsChatFileItem item) {
        row(chatAct, item).findViewById(R.id.chatContentLayout).performClick();
        Intent toGallery = shadowOf(chatAct).getNextStartedActivity();
        assertNotNull(toGallery);
        return Robolectric.buildActivity(ChatGalleryImageActivity.class, toGallery).setup().get();
    }
}
