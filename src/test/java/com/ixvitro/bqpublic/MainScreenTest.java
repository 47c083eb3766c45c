/*
 * Drives the main screen's tabs and their web pages against web and chat servers the tests
 * control. Robolectric's WebView only records the URL asked for, so findWebView, loaded and
 * engineLoads find a tab's WebView, read its last URL and play the engine's part by fetching it.
 * The tests cover the tabs, a failing page and its reconnect, the open count, a refused checksum,
 * exit, the back key and a relaunch in the same process; homeLoaded and sent build their screens
 * afresh on every call.
 */
package com.ixvitro.bqpublic;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.CannotGetTheDataActivity;
import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.webapi.AbsMobilePlusWebApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Depth-first search in child order; returns the view itself if it is a WebView, else the
     * first one found below it, or null when the tree holds none.
     */
    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    static View currentTab(MainActivity main) {
        return ((TabHost) main.findViewById(R.id.tabhost)).getCurrentView();
    }

    static String loaded(MainActivity main) {
        WebView w = findWebView(currentTab(main));
        // Null when the current tab holds no WebView.
        return w == null ? null : shadowOf(w).getLastLoadedUrl();
    }

    static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body as UTF-8; a URL that cannot be reached surfaces as IOException,
            // which engineLoads turns into a load error.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * The engine's part that Robolectric's WebView leaves out: it fetches the page last asked for;
     * a page that cannot be had is reported to the WebViewClient as a device's WebView reports it.
     */
    static boolean engineLoads(WebView w) {
        ShadowWebView s = shadowOf(w);
        String url = s.getLastLoadedUrl();
        try {
            // Asset pages are packaged with the app and are not fetched; only network URLs are
            // read.
            if (!url.startsWith("file:///android_asset/")) {
                read(url);
            }
            // Recording the URL in history stands for a completed load.
            s.pushEntryToHistory(url);
            return true;
        } catch (IOException e) {
            s.getWebViewClient().onReceivedError(w, WebViewClient.ERROR_CONNECT, e.toString(), url);
            return false;
        }
    }

    /** The back key, pressed and released on a screen. */
    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event are sent, so a screen that acts on either sees a full
        // press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static MainActivity homeLoaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // String.valueOf turns a null URL into "null", so the wait keeps polling instead of
        // throwing.
        assertTrue(waitFor(() -> String.valueOf(loaded(main)).endsWith("/pages/index.html")));
        return main;
    }

    @Test
    public void homeTabsAppearAndHomePageLoadsFromTheSite() throws Exception {
        MainActivity main = homeLoaded();

        assertEquals("Home", ((RadioButton) main.findViewById(R.id.Conversation)).getText().toString());
        assertEquals("More", ((RadioButton) main.findViewById(R.id.More)).getText().toString());
        assertTrue(read(loaded(main)).contains("Home"));
    }

    @Test
    public void categoryTabLoadsItsPageAndMoreOpensSettings() throws Exception {
        MainActivity main = homeLoaded();

        main.findViewById(R.id.OrganizationStructure).performClick();
        assertTrue(waitFor(() -> String.valueOf(loaded(main)).endsWith("/pages/channel.html")));
        assertTrue(read(loaded(main)).contains("Channels"));

        main.findViewById(R.id.More).performClick();
        assertTrue(currentTab(main).findViewById(R.id.exitBtn).isShown());
    }

    @Test
    public void chatTabOpensTheChatScreenAndKeepsTheTab() {
        MainActivity main = homeLoaded();

        main.findViewById(R.id.User).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BqPublicActivity.class.getName(), started.getComponent().getClassName());
        // The Home tab stays checked: the chat tab opens a screen without switching tabs.
        assertTrue(((RadioButton) main.findViewById(R.id.Conversation)).isChecked());
    }

    @Test
    public void failedPageShowsTheErrorPageAndReconnectReloadsIt() throws Exception {
        MainActivity main = homeLoaded();
        WebView w = findWebView(currentTab(main));
        assertTrue(engineLoads(w));
        // The article page sits beside index.html on the same site.
        String article = loaded(main).replace("index.html", "article.html");

        // Reset in finally so that a failed assertion does not leave the page failing for later
        // tests.
        web.setPageFails("/pages/article.html", true);
        try {
            // the user follows the Home page's link, and the page cannot be had
            shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, article);
            assertFalse(engineLoads(w));
            // The client answers the error by loading the packaged error page.
            assertTrue(waitFor(() -> "file:///android_asset/webview_load_error.html".equals(shadowOf(w).getLastLoadedUrl())));
            assertTrue(engineLoads(w));
            try (InputStream in = main.getAssets().open("webview_load_error.html")) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("window.error_handler.reconnect()"));
            }
        } finally {
            web.setPageFails("/pages/article.html", false);
        }

        // the error page's button calls the bridge object the activity gave the page
        Object bridge = shadowOf(w).getJavascriptInterface("error_handler");
        Method reconnect = bridge.getClass().getMethod("reconnect");
        // The bridge's class need not be public, so the method is made accessible before it is
        // invoked.
        reconnect.setAccessible(true);
        reconnect.invoke(bridge);
        // Reconnect reloads the page that failed, not the home page.
        assertTrue(waitFor(() -> article.equals(shadowOf(w).getLastLoadedUrl())));
        assertTrue(engineLoads(w));
    }

    @Test
    public void anAppOpenIsCounted() {
        MainActivity main = homeLoaded();
        int before = web.openCount();

        main.findViewById(R.id.User).performClick(); // opening the chat is what counts
        // Robolectric only records the start, so the chat screen is built from the recorded
        // intent.
        Robolectric.buildActivity(BqPublicActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        assertTrue(waitFor(() -> web.openCount() == before + 1));
    }

    @Test
    public void refusedChecksumBringsUpCannotGetTheData() {
        // The server then refuses the app's checksum; finally restores the app's own key for the
        // tests that follow.
        web.setChecksumKey("another key");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CannotGetTheDataActivity.class.getName(), next.getComponent().getClassName());
            CannotGetTheDataActivity error = Robolectric.buildActivity(CannotGetTheDataActivity.class, next).setup().get();
            // The error page's text has no id, so it is reached as the first child of the content
            // view's root.
            ViewGroup page = (ViewGroup) ((ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0);
            TextView text = (TextView) page.getChildAt(0);
            assertEquals(error.getString(R.string.cannot_get_the_data), text.getText().toString());

            error.onBackPressed(); // a second back within 1.5 s ends the program
            assertFalse(error.isFinishing());
            error.onBackPressed();
            assertTrue(error.isFinishing() && main.isFinishing());
        } finally {
            web.setChecksumKey(AbsMobilePlusWebApi.CHECKSUM_KEY);
        }
    }

    @Test
    public void exitInSettingsEndsEveryScreen() {
        MainActivity main = homeLoaded();
        // The WebView's context is the activity hosting the tab, which must finish along with
        // main.
        Activity home = (Activity) findWebView(currentTab(main)).getContext();
        main.findViewById(R.id.More).performClick();
        View exit = currentTab(main).findViewById(R.id.exitBtn);

        exit.performClick();

        assertTrue(main.isFinishing());
        assertTrue(home.isFinishing());
        // The Settings tab's own activity, reached through the exit button's context.
        assertTrue(((Activity) exit.getContext()).isFinishing());
    }

    @Test
    public void backOnATabPageAsksToPressAgainAndAPageOfType3HidesTheTabs() throws Exception {
        MainActivity main = homeLoaded();
        WebView w = findWebView(currentTab(main));

        back((Activity) w.getContext());
        assertEquals(main.getString(R.string.exit_key_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // what the script run at the end of each page calls with its page type
        Object bridge = shadowOf(w).getJavascriptInterface("error_handler");
        Method show = bridge.getClass().getMethod("show", String.class);
        show.setAccessible(true);
        // Page type "3" makes main hide its bottom tab bar.
        show.invoke(bridge, "3");
        assertTrue(waitFor(() -> main.findViewById(R.id.main_bottom_layout).getVisibility() == View.GONE));
    }

    /** The chat screen opened, the text typed and sent; true once the service has it. */
    static boolean sent(String text) {
        // Built without an intent, as a fresh chat screen.
        BqPublicActivity a = Robolectric.buildActivity(BqPublicActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.chatContentEt)).append(text);
        a.findViewById(R.id.chatSendBtn).performClick();
        // Succeeds once any message with exactly this text reaches the server.
        return waitFor(() -> chat.visitorMessages().stream().anyMatch(m -> m.content().equals(text)));
    }

    @Test
    public void aLaunchAfterTheDoubleBackExitLogsInAgainAndSends() {
        chat.setServiceActive(true);
        MainActivity main = homeLoaded();
        assertTrue(sent("Hello")); // the first send logs the visitor in
        Activity home = (Activity) findWebView(currentTab(main)).getContext();
        // Two back presses on the home page end main, since the first press only warns.
        back(home);
        back(home);
        assertTrue(main.isFinishing());

        // Launched again without a new process, the app must log in afresh for the next send to
        // reach the service.
        homeLoaded(); // launched again in the same process
        assertTrue(sent("Back again"));
        chat.setServiceActive(false);
    }
}
