/*
 * Base class for app tests under Robolectric. Before each test it prepares the host and starts the
 * application. On the first test in the JVM it also starts a web API stub and chat stub servers,
 * which stay up in static fields. Helpers build the visitor states that tests start from: new,
 * returning, and returning and logged in. Each helper waits on the main looper through waitFor
 * instead of sleeping. Other helpers read the chat screen's list with its header rows skipped.
 */
package com.ixvitro.bqpublic;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;
import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.entity.Chat;

import stub.chat.ChatServers;
import stub.host.Host;
import stub.web.WebApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host with the stubs/ servers on 127.0.0.1 (one JVM per test class).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Service id the chat stub is started with; tests compare saved senders against it.
     */
    protected static final long SERVICE_ID = 1000;
    protected static WebApiServer web;
    protected static ChatServers chat;

    @Before
    public void startHostAndServers() throws Exception {
        // Must run before getApplication, which creates the app on the device prepared here.
        Host.prepare();
        RuntimeEnvironment.getApplication(); // the app starts on the prepared device (lazyApplication=ON)
        // Servers start once and are reused by every later test in the JVM, so any state they hold
        // carries over between tests.
        if (web == null) {
            web = new WebApiServer();
            web.start();
            // The chat servers are built from the web server's visitor passwords, so they must
            // start after it.
            chat = new ChatServers(SERVICE_ID, web.visitorPasswords());
            chat.start();
        }
    }

    /** Turns the main looper until the condition holds; false after 20 s. */
    protected static boolean waitFor(BooleanSupplier condition) {
        return Host.runUntil(condition, 20000);
    }

    /** Turns the main looper until the clock reaches the next whole second, as a person's next send would. */
    protected static void nextSecond() {
        // Example: at 12.4 s, second is 12, and the wait ends on the first turn past 13.0 s. The
        // wait's result is ignored, so after 20 s this returns anyway.
        long second = System.currentTimeMillis() / 1000;
        waitFor(() -> System.currentTimeMillis() / 1000 > second);
    }

    /** A new visitor: the app's first start registers it; it stays offline until it first writes. Its id. */
    protected static long newVisitor() {
        // setup drives the activity through create, start and resume. Registration then finishes
        // on the looper, which is why this waits for a non-empty visitor id.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> !SystemSetting.getInstance().getVisitor_Id().isEmpty()));
        return GlobalData.getVisitorId();
    }

    /** A visitor the app registered on an earlier start, who wrote an hour ago: the app's next start logs it in by itself. */
    protected static long returningVisitor() {
        long visitor = newVisitor();
        // Setting the last send one hour back (3600_000 ms) is the only step that turns the new
        // visitor into a returning one.
        SystemSetting.getInstance().setSendMessageLastTime(System.currentTimeMillis() - 3600_000);
        return visitor;
    }

    /** The app's next start, with the service active, logs the returning visitor in by itself. Its id. */
    protected static long returningVisitorLoggedIn() {
        // Set before the start so the automatic login finds the service active. The wait needs
        // both the app and the stub to see the visitor online.
        chat.setServiceActive(true);
        long visitor = returningVisitor();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> GlobalData.isOnline() && chat.isVisitorOnline(visitor)));
        return visitor;
    }

    /** The device's alarms, once the login has scheduled its heartbeat (the login's last step). */
    protected static ShadowAlarmManager alarmsAfterLogin() {
        // The device's AlarmManager, read through its shadow. Nothing is scheduled until login
        // finishes, so the assertion fails if login never completes.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        assertTrue(waitFor(() -> alarms.peekNextScheduledAlarm() != null));
        return alarms;
    }

    /** Whether a chat with this text is saved (ChatDB, newest 50). */
    protected static boolean chatSaved(String text) {
        // Rows without singleChat are skipped, and a chat older than the newest 50 is not found.
        for (Chat c : new ChatDB().getChatList(50)) {
            if (c.singleChat != null && text.equals(c.singleChat.content)) {
                return true;
            }
        }
        return false;
    }

    /** Messages listed on the chat screen. */
    protected static int count(BqPublicActivity a) {
        // The adapter count includes the list's header rows, so they are subtracted; message
        // position 0 is the first message.
        return a.chatLv.getAdapter().getCount() - a.chatLv.getHeaderViewsCount();
    }

    protected static AbsChatItem item(BqPublicActivity a, int position) {
        return (AbsChatItem) a.chatLv.getAdapter().getItem(position + a.chatLv.getHeaderViewsCount());
    }

    /** The list row showing the message at position, once laid out. */
    protected static View row(BqPublicActivity a, int position) {
        int index = position + a.chatLv.getHeaderViewsCount();
        // getChildAt takes an index among laid-out children, so the first visible position is
        // subtracted. A row scrolled out of view stays null, and the wait fails after 20 s.
        assertTrue(waitFor(() -> a.chatLv.getChildAt(index - a.chatLv.getFirstVisiblePosition()) != null));
        return a.chatLv.getChildAt(index - a.chatLv.getFirstVisiblePosition());
    }
}
