/*
 * Exercises crash capture under Robolectric. Metrics is initialised against a loopback server that
 * takes both metrics and crash reports, and a worker thread dies of an uncaught exception while a
 * page is shown. The test then reads the crash from the process-wide MetricsCacheManager. Sending
 * the app to the background posts the crashes, and the cache is polled until they are gone.
 * tearDown calls release on the crash manager and clears both URL properties after every test.
 */
package com.meituan.metrics.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dianping.testing.LoopbackServer;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Metrics' start registers the crash statistics: an uncaught exception becomes a crash record in
 * the metrics cache, named after the page it happened on, and the records are sent when the app
 * goes to the background, then deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.meituan.metrics.crash.isolated")
public class CrashStatisticsTest {

    @After
    public void tearDown() {
        // Runs after each test whether it passed or failed, so neither URL property outlives the
        // test that set it.
        CrashStatisticsManager.getInstance().release();
        System.clearProperty("metrics.report.url");
        System.clearProperty("metrics.crash.url");
    }

    /**
     * Same gzip-to-UTF-8 decoding as in MetricsTest, in 4096-byte reads until the end of the
     * stream.
     */
    private static String gunzip(byte[] data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void uncaughtExceptionIsRecordedThenSentInTheBackground() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            server.response = "{\"status\":0}".getBytes("UTF-8");
            // Metrics reports and crash reports go to two paths of the same server, so take may
            // hand back either kind first.
            System.setProperty("metrics.report.url", server.url("/metrics"));
            System.setProperty("metrics.crash.url", server.url("/crash"));
            Metrics.getInstance().init(RuntimeEnvironment.getApplication(), new MetricsConfig() {
                public String getUuid() { return "uuid-1"; }
                public String getToken() { return "token-1"; }
                public String getApkHash() { return "hash-1"; }
            });
            ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();

            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom in worker");
                }
            });
            // join returns only after the thread has ended, and the JVM runs the
            // uncaught-exception handler on that thread before it ends, so the crash is already
            // cached when the next lines read it.
            worker.start();
            worker.join();

            List<CrashEntity> crashes = MetricsCacheManager.getInstance().getCrashes();
            assertEquals(1, crashes.size());
            CrashEntity crash = crashes.get(0);
            assertTrue(crash.getLog().contains("IllegalStateException: boom in worker"));
            // The recorded page is the shown activity's class, and the option text carries the apk
            // hash that the config gave.
            assertTrue(crash.getActivity(), crash.getActivity().endsWith("android.app.Activity"));
            assertTrue(crash.getOption().contains("hash-1"));

            page.pause().stop();
            JSONObject sent = null;
            // Takes at most two bodies, as a metrics report may come before or after the crash
            // one, and keeps the first that has a crashes array.
            for (int i = 0; i < 2 && sent == null; i++) {
                byte[] body = server.take();
                assertNotNull(body);
                JSONObject json = new JSONObject(gunzip(body));
                if (json.has("crashes")) {
                    sent = json;
                }
            }
            assertNotNull("the crashes reached the server", sent);
            assertEquals("token-1", sent.getString("token"));
            // The guid the server received must match the one the cached crash was given.
            assertEquals(crash.getGuid(), sent.getJSONArray("crashes").getJSONObject(0).getString("guid"));
            // Polls up to 100 times 20 ms, 2 s in all, because deletion follows the send and may
            // finish after the body was taken.
            for (int i = 0; i < 100 && !MetricsCacheManager.getInstance().getCrashes().isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertTrue(MetricsCacheManager.getInstance().getCrashes().isEmpty());
        }
    }

    /**
     * Its instrumentedPackages differs from the class-level value, so Robolectric runs this test
     * under a different instrumentation configuration from the other one.
     */
    @Test
    @Config(instrumentedPackages = "com.meituan.metrics.crash.twocrashes")
    public void twoCrashesAreBothDeletedOnceSent() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            server.response = "{\"status\":0}".getBytes("UTF-8");
            System.setProperty("metrics.report.url", server.url("/metrics"));
            System.setProperty("metrics.crash.url", server.url("/crash"));
            Metrics.getInstance().init(RuntimeEnvironment.getApplication(), new MetricsConfig() {
                public String getUuid() { return "uuid-1"; }
                public String getToken() { return "token-1"; }
            });
            ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
            // Each worker is joined before the next starts, so both crashes are recorded before
            // the count of 2 is checked.
            for (int n = 0; n < 2; n++) {
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        throw new IllegalStateException("boom in worker");
                    }
                });
                worker.start();
                worker.join();
            }
            assertEquals(2, MetricsCacheManager.getInstance().getCrashes().size());

            page.pause().stop();
            // Waits up to 600 times 50 ms, 30 s in all, for both records to be deleted; the bodies
            // sent are not read here.
            for (int i = 0; i < 600 && !MetricsCacheManager.getInstance().getCrashes().isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertTrue(MetricsCacheManager.getInstance().getCrashes().isEmpty());
        }
    }
}
