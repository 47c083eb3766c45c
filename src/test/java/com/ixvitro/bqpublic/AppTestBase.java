package com.ixvitro.bqpublic;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.chat.ChatServers;
import stub.host.Host;
import stub.web.WebApiServer;

/**
 * Runs the app in its host with the stubs/ servers on 127.0.0.1 (one JVM per test class).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final long SERVICE_ID = 1000;
    protected static WebApiServer web;
    protected static ChatServers chat;

    @Before
    public void startHostAndServers() throws Exception {
        Host.prepare();
        RuntimeEnvironment.getApplication(); // the app starts on the prepared device (lazyApplication=ON)
        if (web == null) {
            web = new WebApiServer();
            web.start();
            chat = new ChatServers(SERVICE_ID);
            chat.start();
        }
    }

    /** Turns the main looper until the condition holds; false after 20 s. */
    protected static boolean waitFor(BooleanSupplier condition) {
        return Host.runUntil(condition, 20000);
    }
}
