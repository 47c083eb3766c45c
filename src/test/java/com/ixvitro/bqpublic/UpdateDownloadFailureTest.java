/*
 * Runs the start-up update check against a web server that reports version 2.0 but fails the
 * package fetch, then accepts the offered update. It expects the update-failed toast, the offer
 * dialog finishing, and no installer intent. It needs its own JVM because the check runs only once
 * per process.
 */
package com.ixvitro.bqpublic;

import android.app.Application;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.activity.SmallDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In its own JVM: the start-up's update check runs once per process. */
public class UpdateDownloadFailureTest extends AppTestBase {

    @Test
    public void aPackageThatCannotBeFetchedEndsInUpdateFailedWithoutTheInstaller() {
        web.setUpdateVersion("2.0");
        web.setPageFails("/update/BqPublic.apk", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null)); // the start-up check offers 2.0
        SmallDialogActivity offer = Robolectric.buildActivity(SmallDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // This button is the accept path, as in UpdateTest; here the download it starts is made to
        // fail.
        offer.findViewById(R.id.pop_exitBtnCancelRelative).performClick();

        assertTrue(waitFor(() -> UpdateTest.toastSays(R.string.update_failed) && offer.isFinishing()));
        // Nothing may be started from the dialog. In UpdateTest the same step yields the
        // ACTION_VIEW installer intent.
        assertNull(shadowOf(offer).getNextStartedActivity());
    }
}
