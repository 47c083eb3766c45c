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
        shadowOf(Looper.getMainLooper()).idle();
        scrawl.findViewById(R.id.common_titlebar_rightBtn).performClick();
        sendResult(chatAct, scrawl);

        Bitmap drawn = BitmapFactory.decodeFile(chat.uploadedFile(uploaded()).getPath());
        assertTrue(hasColour(drawn, scrawl.getResources().getColor(R.color.brush_b)));
        assertFalse(hasColour(drawn, scrawl.getResources().getColor(R.color.brush_c)));
        assertTrue(hasColour(rowPicture(chatAct, newest(chatAct)), scrawl.getResources().getColor(R.color.brush_b)));
    }

}
