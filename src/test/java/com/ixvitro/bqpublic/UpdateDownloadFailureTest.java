package com.ixvitro.bqpublic;

import android.content.Intent;

import com.dorlarex.bqpublic.R;
import com.ixvitro.bqpublic.activity.SmallDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In its own JVM: the app's start-up (SD card folders) runs once per process. */
public class UpdateDownloadFailureTest extends AppTestBase {

    @Test
    public void aPackageThatCannotBeFetchedEndsInUpdateFailedWithoutTheInstaller() {
        Intent offer = new Intent(RuntimeEnvironment.getApplication(), SmallDialogActivity.class)
                .putExtra("dialogType", 1).putExtra("newVersion", "2.0").putExtra("remark", "")
                .putExtra("url", "http://127.0.0.1:8081/update/none.apk");
        SmallDialogActivity dialog = Robolectric.buildActivity(SmallDialogActivity.class, offer).setup().get();
        dialog.findViewById(R.id.pop_exitBtnCancelRelative).performClick();

        assertTrue(waitFor(() -> UpdateTest.toastSays(R.string.update_failed) && dialog.isFinishing()));
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }
}
