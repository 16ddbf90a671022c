/*
 * Shows an UpdateDialog for a forced version on a bare Robolectric activity and follows it from
 * display to download. The version is built from JSON through the shared Gson instance. The test
 * checks four things in order: the message text, that back leaves the dialog up, that confirming
 * queues one download of the app URL, and that a progress dialog replaces the update dialog with
 * its background-download button hidden.
 */
package com.sankuai.meituan.pai.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.GsonHelper;
import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The stored update offered on the welcome screen (see PaiApplicationTest for the sandbox). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class UpdateDialogTest {

    @Test
    public void aForcedUpdateStaysUpAndConfirmingDownloadsItUnderItsProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionInfo info = GsonHelper.gson.fromJson(
                "{\"versionname\":\"2.1\",\"changeLog\":\"fixes\",\"appurl\":\"http://localhost/pai.apk\",\"forceupdate\":1}",
                VersionInfo.class);
        // Both boolean flags are true and forceupdate is 1, so this test does not show which of
        // them keeps the dialog up.
        UpdateDialog dialog = new UpdateDialog(activity, info, true, true);
        dialog.show();

        // The message is the prompt prefix with the version name, then a blank line, then the
        // change log.
        assertEquals("发现新版本:2.1\n\nfixes", ((TextView) dialog.findViewById(R.id.word_tv)).getText().toString());
        // A forced update must survive back: isShowing is still true afterwards.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.confirm_tv).performClick();
        // Robolectric's DownloadManager shadow records enqueued requests instead of downloading,
        // so the count and the URI can be read back.
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("http://localhost/pai.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertFalse(dialog.isShowing());
        // getLatestDialog gives the most recently shown dialog, which by now is the progress
        // dialog because the update dialog has already closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(View.GONE, progress.findViewById(R.id.btn_download_in_bg).getVisibility());
    }
}
