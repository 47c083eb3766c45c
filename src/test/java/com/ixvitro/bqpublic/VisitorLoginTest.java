package com.ixvitro.bqpublic;

import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.activity.chat.WebChatModel;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VisitorLoginTest extends AppTestBase {

    /**
     * A fresh install registers the visitor at start and stays offline; the login the chat screen
     * starts when the visitor first writes takes it online.
     */
    @Test
    public void newVisitorIsRegisteredAtStartThenLoggedInAndOnline() {
        chat.setServiceActive(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> !SystemSetting.getInstance().getVisitor_Id().isEmpty()));
        long visitor = GlobalData.getVisitorId();
        assertFalse(GlobalData.isOnline());

        WebChatModel.doLogin(true);

        assertTrue(waitFor(() -> GlobalData.isOnline() && chat.isVisitorOnline(visitor)));
    }
}
