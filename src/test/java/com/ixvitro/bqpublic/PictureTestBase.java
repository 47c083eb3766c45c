/*
 * Shared steps for the picture tests. chatScreen logs a returning visitor in and records how many
 * messages they had sent, which uploaded then uses to find the first message sent after that
 * point. mediaCell, preview and sendResult pass intents and results between the chat screen and
 * the screens it starts, while windowView, row and longPress reach views in popups and in the
 * scrolled list. hasColour and rowPicture check pixels, which need native graphics mode.
 */
package com.ixvitro.bqpublic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.activity.ImagePreviewActivity;
import com.ixvitro.bqpublic.activity.ScrawlActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.chat.ChatServers.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture jobs' common steps: a logged-in chat screen, the other apps' answers, what was sent. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PictureTestBase extends AppTestBase {
    /** The app stays logged in across the tests of a class, so they share one visitor. */
    static long visitor;
    /** How many messages the visitor had sent when the test opened the chat. */
    int sentBefore;

    BqPublicActivity chatScreen() {
        // the app numbers an upload by its second (ChatModel): a person sends one picture a second at most
        nextSecond();
        visitor = returningVisitorLoggedIn();
        // Counted before the screen opens, so uploaded() reads index sentBefore as the first
        // message this test sends.
        sentBefore = chat.visitorMessages().size();
        return Robolectric.buildActivity(BqPublicActivity.class).setup().get();
    }

    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as the active one to the app's connectivity checks.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static File picture(File f, int w, int h, int colour) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A solid-colour bitmap compressed as JPEG at quality 100; parent folders are made
            // first, so a path under external storage can be used directly.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** Clicks the "+" grid's cell; the intent the app started for a result. */
    static Intent mediaCell(BqPublicActivity a, int cell) {
        a.findViewById(R.id.chatToolBarMoreBtn).performClick();
        GridView grid = a.findViewById(R.id.mediaadd_grid);
        // The adapter builds the cell's view so the click has one to pass, and the cell index
        // serves as both position and id; a cell that starts nothing for a result gives a null
        // here and the .intent read throws.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Gives the chat screen the other app's result; the preview it opens. */
    static ImagePreviewActivity preview(BqPublicActivity chatAct, Intent request, Intent result) {
        // The other app's answer is always RESULT_OK; the preview is built from the intent the
        // chat screen then started for a result.
        shadowOf(chatAct).receiveResult(request, Activity.RESULT_OK, result);
        Intent toPreview = shadowOf(chatAct).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImagePreviewActivity.class, toPreview).setup().get();
    }

    /** Hands the finished screen's result to the chat screen; the file it sends. */
    static File sendResult(BqPublicActivity chatAct, Activity screen) {
        // The screen must already have finished; its own launch intent is handed back as the
        // request the chat screen made.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(chatAct).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), result);
        // The sent file's path comes from the "path" extra, so a result without it throws.
        return new File(result.getStringExtra("path"));
    }

    /** The picture this test sent, once its bytes are on the attachment server. */
    Message uploaded() {
        // Waits for a message past sentBefore whose file is on the server; the message at index
        // sentBefore must then be of kind "picture".
        assertTrue(waitFor(() -> chat.visitorMessages().size() > sentBefore
                && chat.uploadedFile(chat.visitorMessages().get(sentBefore)) != null));
        Message m = chat.visitorMessages().get(sentBefore);
        assertEquals("picture", m.kind());
        return m;
    }

    /** The view with this id in the newest window that has one (a popup, a dialog, an activity). */
    static <T extends View> T windowView(int id) {
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // Walks from the last window view back to the first, so a popup or dialog over the
        // activity is searched before it; the first match wins.
        for (int i = windows.size() - 1; i >= 0; i--) {
            T v = windows.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        // A missing id fails the test rather than returning null.
        throw new AssertionError("no window shows " + id);
    }

    /** The bottom menu's item at this position. */
    static View bottomMenuItem(int position) {
        // The list is found by id in the newest window and the button is taken from the child at
        // that position, which must already be laid out.
        return ((ViewGroup) windowView(R.id.bpContentLv)).getChildAt(position).findViewById(R.id.bpItemBtn);
    }

    static void pickColour(ScrawlActivity scrawl, int colourView) {
        scrawl.findViewById(R.id.scrawlPalletBtn).performClick();
        windowView(colourView).performClick();
        // Idling the main looper runs work the colour click posted before the next stroke.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal finger stroke at height y. */
    static void stroke(View canvas, float y) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // A down at x 50, twenty moves from 60 to 250 in steps of 10, then an up at 250, all with
        // one timestamp.
        for (int x = 60; x <= 250; x += 10) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, y, 0));
    }

    static Bitmap shownBitmap(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** Whether some pixel has the colour, give or take what JPEG makes of it. */
    static boolean hasColour(Bitmap b, int colour) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // The summed channel differences must stay under 8: against pure blue, a pixel (0,
                // 0, 250) differs by 5 and matches, while (0, 0, 247) differs by 8 and does not;
                // an empty bitmap gives false.
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour)) < 8) {
                    return true;
                }
            }
        }
        return false;
    }

    static ListAdapter chatAdapter(BqPublicActivity chatAct) {
        // The list's adapter is a HeaderViewListAdapter, so items are read from the wrapped one,
        // whose indices leave out header and footer views.
        return ((HeaderViewListAdapter) chatAct.chatLv.getAdapter()).getWrappedAdapter();
    }

    /** The received picture's row once its thumbnail is on disk. */
    static AbsChatFileItem receivedPicture(BqPublicActivity chatAct, Message m) {
        // A one-element array lets the lambda set the result; the loop keeps the last match, and
        // the wait ends only once a matching row has its thumbnail on disk.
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

    /** The newest message in the chat list. */
    static AbsChatItem newest(BqPublicActivity chatAct) {
        return (AbsChatItem) chatAdapter(chatAct).getItem(chatAdapter(chatAct).getCount() - 1);
    }

    /** The item's row in the chat list, scrolled to as the user would, as laid out on screen. */
    static View row(BqPublicActivity chatAct, AbsChatItem item) {
        ListView list = chatAct.chatLv;
        for (int i = 0; i < list.getCount(); i++) {
            // Compares by identity against list positions, which count any header, so the position
            // suits setSelection.
            if (list.getItemAtPosition(i) == item) {
                int at = i;
                list.setSelection(at);
                assertTrue(waitFor(() -> list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition()));
                // Child views exist only for visible rows and are numbered from the first visible
                // one: at position 12 with 9 first visible, the row is child 3.
                return list.getChildAt(at - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("not listed: " + item);
    }

    /** The picture in the item's row as on screen: shown whole, in its bitmap's shape (not at 0x0). */
    static Bitmap rowPicture(BqPublicActivity chatAct, AbsChatItem item) {
        ImageView iv = row(chatAct, item).findViewById(R.id.chatImageIv);
        Bitmap b = shownBitmap(iv);
        // The bitmap's aspect must match the view's within 0.02, so an 800 by 600 picture (1.333)
        // needs a view ratio between 1.313 and 1.353; a 0 by 0 view gives NaN and fails, with its
        // size as the message.
        assertEquals(iv.getWidth() + "x" + iv.getHeight(), (float) b.getWidth() / b.getHeight(),
                (float) iv.getWidth() / iv.getHeight(), 0.02f);
        return b;
    }

    /** A finger held on the view until its long press, then lifted (on the window, as the user touches it). */
    static void longPress(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for the long-press timeout lets the long press fire before the up is sent, so
        // the up does not count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ChatGalleryImageActivity openGallery(BqPublicActivity chatAct, AbsChatFileItem item) {
        // The tap on the row's content must start the gallery at once; the gallery is built from
        // that intent.
        row(chatAct, item).findViewById(R.id.chatContentLayout).performClick();
        Intent toGallery = shadowOf(chatAct).getNextStartedActivity();
        assertNotNull(toGallery);
        return Robolectric.buildActivity(ChatGalleryImageActivity.class, toGallery).setup().get();
    }
}
