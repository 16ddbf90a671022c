/*
 * An end-to-end Robolectric test of Picasso: it serves a 20×10 PNG from a local TestHttpServer and
 * loads one existing and one missing URL through a Picasso built with an OkHttpDownloader. It then
 * checks the Target callbacks, the user agent sent, and the events reported to the static
 * Picasso.requestMonitor. RecordingTarget collects the callbacks and polls until a result arrives.
 * Robolectric runs work posted to the main looper only when that looper is idled, so the polling
 * idles it on each round.
 */
package com.squareup.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.dianping.imagemanager.TestHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoTest {

    /**
     * Records what the loader hands back; a non-null bitmap or failed set to true are the two end
     * states that await waits for.
     */
    static class RecordingTarget implements Target {
        Bitmap bitmap;
        boolean failed;
        Drawable placeholder;

        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            this.bitmap = bitmap;
        }

        public void onBitmapFailed(Drawable errorDrawable) {
            failed = true;
        }

        public void onPrepareLoad(Drawable placeHolderDrawable) {
            placeholder = placeHolderDrawable;
        }

        /**
         * Polls for at most 30 seconds. Each round runs the tasks queued on the main looper, then
         * sleeps 10 ms so background download threads can progress. On timeout it returns without
         * failing, and the assertions that follow report the load that never finished.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (bitmap == null && !failed && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void aUrlIsFetchedByTheDownloaderIntoTheTargetAndTheMonitorIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        final List<String> events = new ArrayList<>();
        // requestMonitor is a static field, so it is assigned before any request is made. The
        // final checks need exactly four events, a load of /a.png at index 1 and a failure of
        // /b.png at index 3.
        Picasso.requestMonitor = new Picasso.RequestMonitor() {
            public void onStart(Object target) {
                events.add("start");
            }

            public void onException(Exception e, Object url, Object tag, boolean uiThread) {
                events.add("fail " + url);
            }

            public void onResourceReady(Object data, Object url, Object tag, boolean uiThread, boolean fromCache) {
                events.add("load " + url);
            }
        };
        // try-with-resources shuts the server after both loads; the downloader keeps its cache in
        // an images folder under the app's cache directory.
        try (TestHttpServer server = new TestHttpServer(Collections.singletonMap("/a.png", png.toByteArray()))) {
            Picasso picasso = new Picasso.Builder(app).downloader(new OkHttpDownloader(new File(app.getCacheDir(), "images"))).build();

            RecordingTarget loaded = new RecordingTarget();
            // The placeholder must reach onPrepareLoad, the width of 20 shows that the served PNG
            // was decoded, and the user agent shows that the request went through OkHttp.
            picasso.load(server.url("/a.png")).placeholder(android.R.drawable.ic_menu_gallery).into(loaded);
            loaded.await();
            assertNotNull(loaded.placeholder);
            assertEquals(20, loaded.bitmap.getWidth());
            assertTrue(server.lastUserAgent, server.lastUserAgent.startsWith("okhttp/"));

            RecordingTarget missing = new RecordingTarget();
            // /b.png is not among the server's paths, so this load must end in onBitmapFailed with
            // no bitmap.
            picasso.load(server.url("/b.png")).into(missing);
            missing.await();
            assertTrue(missing.failed);
            assertNull(missing.bitmap);
        }
        assertEquals(4, events.size());
        assertTrue(events.get(1), events.get(1).startsWith("load ") && events.get(1).endsWith("/a.png"));
        assertTrue(events.get(3), events.get(3).startsWith("fail ") && events.get(3).endsWith("/b.png"));
        // with hands back the same instance on each call for the same application.
        assertSame(Picasso.with(app), Picasso.with(app));
    }
}
