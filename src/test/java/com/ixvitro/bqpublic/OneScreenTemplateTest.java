/*
 * Drives the one-screen template's chat screen through its title bar, the site's menu bar and the
 * messages its items bring, checking which screen or page each tap starts. Each test starts the
 * chat afresh through startAtChat, and pageOpened reads the newest started activity, so each check
 * must follow the tap that caused it. The methods run in name order and share the app's settings,
 * so only the first one sees the welcome of a first login.
 */
package com.ixvitro.bqpublic;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.activity.SettingActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatImageItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatTextItem;
import com.ixvitro.bqpublic.entity.Chat;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-screen template: the launcher opens the chat, which takes its menu and web messages from
 * the site. The tests share the app's settings, as its process on a device would: the first (by
 * name) is the app's first start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OneScreenTemplateTest extends ChatMediaTestBase {
    /**
     * Base address the expected page URLs are built from, as in SITE + "/pages/about.html".
     */
    static final String SITE = "http://127.0.0.1:8081";

    /** The page the chat opened last, in BqPublicWebActivity. */
    static String pageOpened(BqPublicActivity a) {
        // Runs the main looper's pending tasks first, so a start that the tap posted rather than
        // made at once is already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the shadow's list, so two calls in a row
        // check two successive starts.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(BqPublicWebActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("article_url");
    }

    /** The chat comes first: "More" on its title bar, the site's menu bar and, on the first login, its welcome. */
    @Test
    public void appStartsAtTheChatWithTheSitesMenuAndWelcome() {
        // The menu's top level must be exactly these three titles in this order; the welcome is
        // read from the last row, which on the first start is the newest.
        BqPublicActivity a = startAtChat();
        assertEquals(List.of("About", "News", "Media"),
                List.copyOf(menuItems(a.findViewById(R.id.chatPublicMenuLayout)).keySet()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.chatOprationMenuLayout).getVisibility());
        assertEquals("Welcome. Send a message to talk to us.",
                ((TextView) row(a, count(a) - 1).findViewById(R.id.chatTextTv)).getText().toString());

        Button more = a.findViewById(R.id.iphoneRightBtn);
        assertEquals("More", more.getText().toString());
        // The right title bar button, labelled "More", must start SettingActivity.
        more.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A link item opens its page, a message item brings its message, a parent item opens its sub-menu. */
    @Test
    public void menuItemsOpenAPageAMessageAndASubMenu() {
        BqPublicActivity a = startAtChat();
        // "About" is a link item, so the tap starts a web page rather than adding a message.
        menuItems(a.findViewById(R.id.chatPublicMenuLayout)).get("About").performClick();
        assertEquals(SITE + "/pages/about.html", pageOpened(a));
        // The item that menuMessage returns for News, then Notice, is cast to a text item and must
        // hold the site's notice.
        assertEquals("Opening hours: 9:00-18:00.", ((ChatTextItem) menuMessage(a, "News", "Notice")).getContent());
        assertEquals(List.of("Photo", "Voice", "Video"), List.copyOf(openSubMenu(a, "Media").keySet()));
    }

    /** A picture-text message opens its article page; a multi one, the page of the article tapped. */
    @Test
    public void pictureTextMessagesOpenTheirArticlePages() {
        BqPublicActivity a = startAtChat();
        menuMessage(a, "News", "Article");
        // Tapping the newest row, the single article just brought, opens that article's page.
        clickRow(a, count(a) - 1);
        assertEquals(SITE + "/pages/article.html", pageOpened(a));

        menuMessage(a, "News", "Articles");
        View articles = row(a, count(a) - 1);
        // In the multi-article message the head opens article.html and the first of the further
        // rows opens about.html, each checked by its own pageOpened call.
        articles.findViewById(R.id.headNewLayout).performClick();
        assertEquals(SITE + "/pages/article.html", pageOpened(a));
        ((ViewGroup) articles.findViewById(R.id.morePicMsgLayout)).getChildAt(0).performClick();
        assertEquals(SITE + "/pages/about.html", pageOpened(a));
    }

    /** A picture message opens the gallery on that picture, fetched whole from the site. */
    @Test
    public void pictureMessageOpensTheGallery() {
        BqPublicActivity a = startAtChat();
        ChatImageItem photo = (ChatImageItem) menuMessage(a, "Media", "Photo");
        clickRow(a, count(a) - 1);
        ChatGalleryImageActivity gallery = Robolectric.buildActivity(ChatGalleryImageActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertFalse(gallery.isFinishing());
        AdapterView<?> pages = gallery.findViewById(R.id.gallery_image);
        assertEquals(photo.getChatMessage().id, ((Chat) pages.getSelectedItem()).id);
        File picture = new File(photo.imageMessage.getSrcPath());
        // Passes only once the size is known and the local file holds exactly that many bytes, so
        // a partial download fails.
        assertTrue(waitFor(() -> photo.imageMessage.size > 0 && picture.length() == photo.imageMessage.size));
    }

    /** A voice message is downloaded by itself, and a tap plays it. */
    @Test
    public void voiceMessageIsDownloadedAndPlayed() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before the chat starts, so every player the app creates is recorded;
        // the newest one is the one the tap started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BqPublicActivity a = startAtChat();
        ChatAudioItem voice = (ChatAudioItem) menuMessage(a, "Media", "Voice");
        assertTrue(waitFor(voice::hasLocalAudio));
        assertEquals(2, voice.getFileTimeLength());
        DeviceRecorder.playable(new File(voice.voiceMessage.path), 2000);

        clickRow(a, count(a) - 1);
        assertTrue(voice.isPlaying);
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(voice.voiceMessage.path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }
}
