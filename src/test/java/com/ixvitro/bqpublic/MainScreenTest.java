package com.ixvitro.bqpublic;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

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

    static String loaded(MainActivity main) {
        WebView w = findWebView(((TabHost) main.findViewById(R.id.tabhost)).getCurrentView());
        return w == null ? null : shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void homeTabsAppearAndHomePageLoadsFromTheSite() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Home", ((RadioButton) main.findViewById(R.id.Conversation)).getText().toString());
        assertEquals("More", ((RadioButton) main.findViewById(R.id.More)).getText().toString());
        assertTrue(waitFor(() -> String.valueOf(loaded(main)).endsWith("/pages/index.html")));
        try (InputStream in = new URL(loaded(main)).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Home"));
        }
    }
}
