/*
 * Runs two real downloads against a local HTTP server that serves a single file: one request names
 * that path and one names an absent path. Each task reports its end through a listener, and the
 * test polls the listener's outcome field while idling the main looper so that callbacks posted
 * there get delivered. The first task must finish with status 200 and write exactly the served
 * bytes to its file. The second must end in failure with a status other than 200.
 */
package com.dianping.starman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.imagemanager.TestHttpServer;
import com.dianping.starman.listener.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StarmanDownloadTest {

    /**
     * Records which terminal callback fired; start and progress are ignored. If more than one
     * terminal call arrived, only the last would be kept.
     */
    static class Result implements DownloadListener {
        /**
         * volatile so that a write from a callback thread is seen by the polling loop in await.
         */
        volatile String outcome;

        public void onStart(DownloadTask task) {
        }

        public void onProgress(DownloadTask task, long current, long total) {
        }

        public void onFinish(DownloadTask task) {
            outcome = "finish";
        }

        public void onFailure(DownloadTask task) {
            outcome = "failure";
        }

        public void onCancel(DownloadTask task) {
            outcome = "cancel";
        }

        /**
         * Polls for up to 30 seconds. Each pass runs pending main-looper work and then sleeps 10
         * ms. On timeout it returns quietly with outcome still null, so the assertEquals that
         * follows reports the timeout.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (outcome == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void aUrlIsDownloadedIntoItsFileAndAMissingOneFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadCenter.setAppContext(app);
        File dir = new File(app.getCacheDir(), "downloads");
        byte[] body = "picture bytes".getBytes("UTF-8");
        try (TestHttpServer server = new TestHttpServer(Collections.singletonMap("/p.jpg", body))) {
            DownloadTask task = new DownloadTask.Builder(server.url("/p.jpg"), dir.getPath(), "p.jpg")
                    .setType(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM).setTimeout(5000).build();
            Result result = new Result();
            // Attaching the listener is the only step before waiting; no separate start call is
            // made in this test.
            task.attachListener(result);
            result.await();

            assertEquals("finish", result.outcome);
            assertEquals(200, task.getResponseCode());
            // Compares the file byte for byte with the served body, so any change to the bytes on
            // the way would fail.
            assertArrayEquals(body, Files.readAllBytes(new File(task.getFilePath()).toPath()));

            DownloadTask missing = new DownloadTask.Builder(server.url("/none.jpg"), dir.getPath(), "none.jpg")
                    .setType(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM).setTimeout(5000).build();
            Result failed = new Result();
            missing.attachListener(failed);
            failed.await();

            assertEquals("failure", failed.outcome);
            // Only a status other than 200 is required, not a specific code such as 404.
            assertTrue(missing.getResponseCode() != 200);
        }
    }
}
