/*
 * The test sets the metric URL property and the app's version name, builds an
 * MRNMetricMonitorService and sends one frame rate. It then advances the main looper so the
 * delayed flush runs. The LoopbackServer captures the post, and the Logan log lines are searched
 * for the same payload. The finally block clears the property so later tests do not post to a
 * closed server.
 */
package com.dianping.monitor.mrn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dianping.networklog.Logan;
import com.dianping.testing.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * A React Native page's frame rate goes through the MRN metric sender: written to the log, then
 * posted, gzip-compressed, to the CAT metric address once the flush delay has passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.dianping.monitor.mrn")
public class MRNMetricMonitorServiceTest {

    @Test
    public void frameRateIsPostedAfterTheFlushDelay() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            System.setProperty("cat.metric.url", server.url("/api/metric"));
            Application app = RuntimeEnvironment.getApplication();
            // Gives the package a version name before the service is built.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.2.0";
            MRNMetricMonitorService monitor = new MRNMetricMonitorService(42,
                    app, "mrn", "0.63", "prod");
            // The floats 58 and 60 are expected in the payload as integers, "value\t58\t60", not
            // as 58.0.
            monitor.sendFps("home", 58f, 60f);

            // This runs main-looper tasks due within 15 seconds of virtual time; without it the
            // delayed flush would never post.
            ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
            byte[] body = server.take();

            assertNotNull("the batch reached the server", body);
            assertTrue(server.lastUri, server.lastUri.startsWith("/api/metric?p=42&v=1"));
            // The body is gzip-compressed, so it is inflated in full before the text checks.
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            String payload = out.toString("UTF-8");
            assertTrue(payload, payload.contains("value\t58\t60"));
            assertTrue(payload, payload.contains("fps"));
            boolean logged = false;
            // Any log line that names mrnmetrics and holds the same values counts.
            for (String line : Logan.lines()) {
                logged |= line.contains("mrnmetrics") && line.contains("value\t58\t60");
            }
            assertTrue("the payload was written to the log", logged);
        } finally {
            System.clearProperty("cat.metric.url");
        }
    }
}
