/*
 * Runs the home screen against a local API server and checks its update check. Each test builds
 * MainActivity and polls for an UpdateDialog, and the server's "appversions" records decide what
 * is offered. With no record nothing appears, and a forced version keeps its dialog up against
 * back. For an optional version the confirm button queues a download. Once the download manager's
 * shadow reports success for a package signed like the installed app, an install intent through
 * the upgrade file provider must be started.
 */
package com.sankuai.meituan.pai.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.downUtil.UpgradeFileProvider;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.mine.loader.core.JobManagerInitalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's update check against the update server (the API server stand-in): the app's own
 * version offers nothing; a newer one opens the update dialog (a forced one stays up), and its
 * package, served by the stand-in, is downloaded and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class UpdateCheckTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // The update check's URL comes from this system property, separate from the API base URL.
        System.setProperty("update.url", server.baseUrl() + "/appupdate/legacy/appstatus");
        // Registers and creates the job manager initializer provider before any activity is built.
        Robolectric.setupContentProvider(JobManagerInitalizer.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("update.url");
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /** The home screen, and the update dialog it opens within three seconds (null: none). */
    private static UpdateDialog home() throws InterruptedException {
        // Each round advances the main looper clock 100 ms and sleeps 50 ms of real time so
        // network threads can answer; 30 rounds give about three seconds of looper time.
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                return (UpdateDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void theSameVersionOffersNothingAndAForcedOneStaysUp() throws Exception {
        // With no version record on the server, no update dialog appears.
        assertNull(home());

        server.add("appversions", "{\"currentVersion\": 96, \"versionname\": \"4.6.0\", \"isUpdated\": true, "
                + "\"forceupdate\": 1, \"changeLog\": \"Required\", \"appurl\": \"/appupdate/package.apk?versionname=4.6.0\"}");
        UpdateDialog dialog = home();
        // The text is a fixed prefix, the version name, a blank line, then the change log.
        assertEquals("发现新版本:4.6.0\n\nRequired", ((TextView) dialog.findViewById(R.id.word_tv)).getText().toString());
        dialog.onBackPressed();
        // The dialog stays up after back because forceupdate is 1.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        server.add("appversions", "{\"currentVersion\": 95, \"versionname\": \"4.5.0\", \"isUpdated\": true, "
                + "\"forceupdate\": 0, \"changeLog\": \"Faster uploads\", \"appurl\": \"/appupdate/package.apk?versionname=4.5.0\", "
                + "\"package\": \"Security 4.5.0 (95)\"}");
        UpdateDialog dialog = home();
        assertEquals("发现新版本:4.5.0\n\nFaster uploads", ((TextView) dialog.findViewById(R.id.word_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_tv).performClick();

        // the system's download service: the package fetched from its address into the file asked for
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequest(0) is the first download queued, the one the confirm button started.
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(server.baseUrl() + "/appupdate/package.apk?versionname=4.5.0", download.getUri().toString());
        // The test fetches the package itself from the same URL; its bytes are the package text
        // from the record.
        byte[] apk = read(new URL(download.getUri().toString()).openStream());
        assertEquals("Security 4.5.0 (95)", new String(apk, StandardCharsets.UTF_8));
        File file = new File(download.getDestination().getPath());
        // The test writes the fetched bytes to the requested destination itself, creating the
        // folders first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        // the device reads the package as the app's, signed as the installed one
        Signature signature = new Signature("0a0b0c0d");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        // The archive info is bound to the file's absolute path, so only a lookup of that exact
        // path finds it.
        shadowOf(pm).setPackageArchiveInfo(file.getAbsolutePath(), archive);
        download.setTotalSize(apk.length);
        download.setBytesSoFar(apk.length);
        // Equal total size and bytes so far, with the status set to successful, make the download
        // look complete to anything that polls it.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        Intent install = null;
        // Up to 20 rounds of 500 ms looper time; each round drains every started activity and
        // keeps the one whose type is the package-archive MIME type.
        for (int i = 0; i < 20 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if ("application/vnd.android.package-archive".equals(next.getType())) {
                    install = next;
                }
            }
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        ProviderInfo provider = pm.resolveContentProvider(install.getData().getAuthority(), 0);
        assertEquals(UpgradeFileProvider.class.getName(), provider.name);
        // The data must equal the content URI that FileProvider builds for that authority and the
        // downloaded file.
        assertEquals(FileProvider.getUriForFile(app, provider.authority, file), install.getData());
    }

    /**
     * Reads the stream to its end in 4 KB chunks and closes it; the loop stops as soon as read
     * returns 0 or -1.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
