/*
 * Drives UpdateChecker's download dialog under Robolectric, with the platform DownloadManager
 * replaced by its shadow so each test sets the download's status and sizes by hand. Each test
 * starts a download with start, changes the single queued request through request, then advances
 * the main looper with poll so the checker's timer reads the new state and updates or closes the
 * dialog. The tests cover progress text, cancel, the forced mode, failure, a stall past the
 * timeout and a finished file that is not a valid package.
 */
package com.sankuai.meituan.pai.downUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The in-app download of an update: its progress dialog, its buttons, its end (sandbox: see UpdateDialogTest). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class UpdateCheckerTest {

    private Activity activity;
    private DownloadManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Sets both apkPath and isForce on the shared UpdateAppUtils instance before each start, so no
     * value from an earlier test carries over; the dialog returned is the latest one Robolectric
     * saw shown.
     */
    private Dialog start(boolean force) {
        UpdateAppUtils info = UpdateAppUtils.getInstance();
        info.apkPath = "http://localhost/pai.apk";
        info.isForce = force;
        new UpdateChecker(activity, info).startDownLoader();
        return ShadowDialog.getLatestDialog();
    }

    private ShadowDownloadManager.ShadowRequest request() {
        // Index 0 is the only request the checker queues in these tests; its shadow lets a test
        // set the status, sizes and destination the checker polls.
        return shadowOf(shadowOf(manager).getRequest(0));
    }

    private static void poll() {
        // Advances main-looper time by exactly one polling interval, so one scheduled status read
        // runs.
        ShadowLooper.idleMainLooper(DownloadManagerCompat.POLL_MS, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theDialogFollowsTheDownloadAndCancelStopsIt() {
        Dialog dialog = start(false);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_download_in_bg).getVisibility());

        request().setStatus(DownloadManager.STATUS_RUNNING);
        // 7340032 bytes is 7 × 1048576 and 3670016 is half of it, so the dialog shows 3.5M/7.0M,
        // 50% and progress 50.
        request().setTotalSize(7340032);
        request().setBytesSoFar(3670016);
        poll();
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.percent_count)).getText().toString());
        assertEquals("3.5M/7.0M", ((TextView) dialog.findViewById(R.id.percent_data)).getText().toString());
        assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());

        dialog.findViewById(R.id.btn_cancle).performClick();
        assertFalse(dialog.isShowing());
        // A request count of zero shows that cancel removed the download from the manager, not
        // only the dialog.
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void aForcedUpdateCantGoToTheBackgroundAndAFailureIsTold() {
        Dialog dialog = start(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_download_in_bg).getVisibility());

        request().setStatus(DownloadManager.STATUS_FAILED);
        poll();
        assertFalse(dialog.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadThatStallsTimesOut() {
        Dialog dialog = start(false);
        request().setStatus(DownloadManager.STATUS_RUNNING);
        // Nothing changes while the status stays running, so the download counts as stalled; two
        // extra polling intervals past the timeout let the poll that notices it run whatever the
        // timer's phase.
        ShadowLooper.idleMainLooper(DownloadManagerCompat.TIMEOUT_MS + 2 * DownloadManagerCompat.POLL_MS, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertEquals("下载超时", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void aFileThatIsNotTheAppsOwnApkIsNotInstalled() throws Exception {
        Dialog dialog = start(false);
        File apk = new File(request().getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Bytes that do not form a package are written to the request's destination, so the
            // success branch has a file to check and reject.
            out.write("not an apk".getBytes("UTF-8"));
        }
        request().setStatus(DownloadManager.STATUS_SUCCESSFUL);
        poll();
        assertFalse(dialog.isShowing());
        assertEquals("对不起，安装失败，请稍候再试", ShadowToast.getTextOfLatestToast());
        // No started activity means no installer was launched for the rejected file.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
