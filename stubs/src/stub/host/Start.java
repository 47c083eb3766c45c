/* Host stand-in (the start program, not app code): starts the stubs/ servers, then the app as a device would. */
package stub.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stub.chat.ChatServers;
import stub.web.WebApiServer;

/**
 * The start program (a host stand-in for a device): starts the stubs/ servers on 127.0.0.1, then
 * runs the app in Robolectric through its launcher intent (see StartApp).
 * Usage: Start [seconds] [screenshot.png]
 */
public class Start {

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("start.seconds", args[0]);
        }
        if (args.length > 1) {
            System.setProperty("start.screenshot", args[1]);
        }
        WebApiServer web = new WebApiServer();
        web.start();
        ChatServers chat = new ChatServers(1000, web.visitorPasswords());
        chat.start();
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        chat.stop();
        web.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
