/*
 * Sets a newer version on the web side before the chat starts, so the start's update check finds
 * it and the mark on "More" becomes visible.
 */
package com.ixvitro.bqpublic;

import android.view.View;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The one-screen template's first start (a JVM of its own) also checks for an update, as the tab template's does. */
public class OneScreenUpdateTest extends ChatMediaTestBase {

    @Test
    public void aNewerVersionFoundAtTheStartMarksMore() {
        web.setUpdateVersion("2.0");
        BqPublicActivity a = startAtChat();
        assertTrue(waitFor(() -> a.findViewById(R.id.moreUnreadView).getVisibility() == View.VISIBLE));
    }
}
