/*
 * Walks the whole update flow. The start-up check and a first manual check from the settings tab
 * both hear "no update". Then the web server reports 2.0, and a second manual check raises the
 * new-version markers and opens an offer dialog. Accepting shows a ZzyProgressDialog, downloads
 * the package and hands it to the installer. The test then opens the file and checks the progress
 * figures. toastSays is also used by UpdateDownloadFailureTest.
 */
package com.ixvitro.bqpublic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.MainActivity;
import com.ixvitro.bqpublic.activity.SmallDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.ZzyProgressDialog;
import com.ixvitro.bqpublic.manager.UpdateManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    /**
     * Resolves the resource through the application context, so it matches whatever text the app
     * showed for that id.
     */
    static boolean toastSays(int text) {
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsCheckSaysNoUpdateThenOffersTheNewerOneWhichIsDownloadedAndHandedToTheInstaller() throws Exception {
        AtomicInteger checked = new AtomicInteger();
        // Counts finished update checks through the listener, so the wait below knows the start-up
        // check is done, whatever its answer.
        UpdateManage.registerListener(isUpgrade -> checked.incrementAndGet());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start-up check asks the update host named by the vendor and hears "no update"
        assertTrue(waitFor(() -> checked.get() == 1 && !GlobalData.isUpdating));
        // By now start-up must have set the update host to the loopback address.
        assertEquals("127.0.0.1", GlobalData.UPDATE_HOST);
        View moreBadge = main.findViewById(R.id.moreUnreadView);
        // No update yet, so the badge on the More tab stays hidden.
        assertEquals(View.GONE, moreBadge.getVisibility());

        ((RadioButton) main.findViewById(R.id.More)).setChecked(true);
        // Checking the More radio button switches the tab host; its current view is then the
        // settings page whose update row is clicked below.
        View settings = ((TabHost) main.findViewById(R.id.tabhost)).getCurrentView();
        settings.findViewById(R.id.update_relativeLay).performClick();
        assertTrue(waitFor(() -> toastSays(R.string.update_no_need)));

        // From here on the web server offers a newer version, so the same click takes the other
        // branch.
        web.setUpdateVersion("2.0");
        settings.findViewById(R.id.update_relativeLay).performClick();
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Finding 2.0 lights both markers: the tab badge and the new-version label on the settings
        // row.
        assertEquals(View.VISIBLE, moreBadge.getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.checkUpdateNewTv).getVisibility());

        SmallDialogActivity dialog = Robolectric.buildActivity(SmallDialogActivity.class, offer).setup().get();
        assertEquals(dialog.getString(R.string.update_normal_title), ((TextView) dialog.findViewById(R.id.pop_titleTV)).getText().toString());
        assertEquals("Bug fixes.", ((TextView) dialog.findViewById(R.id.pop_noteTV)).getText().toString());
        assertEquals(dialog.getString(R.string.update_version), ((TextView) dialog.findViewById(R.id.pop_exit_btnCancel)).getText().toString());
        dialog.findViewById(R.id.pop_exitBtnCancelRelative).performClick();
        // Accepting starts the download behind a progress dialog, which must be the app's own
        // ZzyProgressDialog and already showing.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ZzyProgressDialog && progress.isShowing());

        assertTrue(waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null));
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent carries a file URI, and its path is the downloaded package on disk.
        File apk = new File(Uri.parse(install.getDataString()).getPath());
        assertEquals("mPlus.apk", apk.getName());
        try (ZipFile zip = new ZipFile(apk)) {
            // The package is a zip whose version.txt holds the offered version, proving the bytes
            // came from this download.
            assertEquals("2.0", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
        }
        // Max and progress both equal the file length: the dialog was sized from the download and
        // filled to the end. For example, a 4096-byte package gives max 4096 and progress 4096.
        assertEquals(apk.length(), progress.getMax());
        assertEquals(apk.length(), progress.getProgress());
        // Only after the hand-over do the progress dialog close and the offer dialog finish.
        assertTrue(waitFor(() -> !progress.isShowing() && dialog.isFinishing()));
    }
}
