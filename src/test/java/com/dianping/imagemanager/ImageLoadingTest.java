/*
 * Drives DPImageDownloader under Robolectric with real PNG bytes made by ImageIO, loading files
 * from the app cache dir and URLs served by a TestHttpServer. An ImageViewListener puts the bitmap
 * or its placeholder into an ImageView and keeps the content given to onFinish. load starts one
 * request and blocks in await, which idles the main looper until onFinish has run. The tests cover
 * the decoded size, two requests sharing one file, memory-cache hits counted at the server, and
 * the status codes for a missing file or path.
 */
package com.dianping.imagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoadingTest {

    /** Shows a loaded bitmap in the image view, or the placeholder when the load fails. */
    static class ImageViewListener implements ImageDownloadListener {
        final ImageView view;
        final ColorDrawable placeholder = new ColorDrawable(Color.GRAY);
        /**
         * Set only in onFinish; await polls it.
         */
        boolean finished;
        /**
         * The content from onFinish; the tests read its bitmap and status code from here.
         */
        DownloadContent content;

        ImageViewListener(ImageView view) {
            this.view = view;
        }

        public void onStart(BaseImageRequest request) {
        }

        public void onProgress(BaseImageRequest request, int progress, int max) {
        }

        public void onSuccess(BaseImageRequest request, DownloadContent content) {
            // The first test checks that this exact Bitmap object ends up inside the view's
            // BitmapDrawable.
            view.setImageBitmap(content.getBitmap());
        }

        public void onFailure(BaseImageRequest request) {
            // The tests compare the view's drawable with this very instance using assertSame.
            view.setImageDrawable(placeholder);
        }

        public void onFinish(BaseImageRequest request, DownloadContent content) {
            this.content = content;
            finished = true;
        }

        ImageViewListener await() throws InterruptedException {
            // Gives up after 30 seconds and then fails the assertion below instead of hanging.
            long end = System.currentTimeMillis() + 30000;
            while (!finished && System.currentTimeMillis() < end) {
                // Callbacks posted to the main looper run only when it is idled, so each pass runs
                // what is queued and then sleeps 10 ms before checking again.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("the load finished", finished);
            return this;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The image environment gets the test application before each test, ahead of any request.
        DPImageEnvironment.getInstance().init(app);
    }

    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black RGB image of the given size, encoded as PNG in memory; only its width and height
        // are checked later.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private ImageViewListener load(String url) throws InterruptedException {
        ImageViewListener listener = new ImageViewListener(new ImageView(app));
        DPImageDownloader.getInstance().requestImage(url, 0, listener);
        return listener.await();
    }

    @Test
    public void aLocalFileBecomesABitmapInTheImageView() throws Exception {
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(40, 30));
        }

        // A plain file path, not a URL, is given as the image address.
        ImageViewListener listener = load(file.getPath());

        Bitmap bitmap = listener.content.getBitmap();
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        // assertSame shows the view holds the decoded Bitmap object itself.
        assertSame(bitmap, ((BitmapDrawable) listener.view.getDrawable()).getBitmap());
    }

    @Test
    public void withTheLoaderFlagAUrlIsDownloadedByStarman() throws Exception {
        // The loader flag is shared state, so finally turns it off even when an assertion fails.
        DPImageEnvironment.getInstance().setLoaderEnabled(true);
        try (TestHttpServer server = new TestHttpServer(Collections.singletonMap("/s.png", png(16, 8)))) {
            ImageViewListener ok = load(server.url("/s.png"));
            assertEquals(16, ok.content.getBitmap().getWidth());
            // One hit shows the bytes came over HTTP from this server.
            assertEquals(1, server.hits.get());
        } finally {
            DPImageEnvironment.getInstance().setLoaderEnabled(false);
        }
    }

    @Test
    public void requestsForOneFileShareALoadAndEachListenerIsTold() throws Exception {
        File file = new File(app.getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(12, 12));
        }
        ImageViewListener first = new ImageViewListener(new ImageView(app));
        ImageViewListener second = new ImageViewListener(new ImageView(app));
        // Both requests start before either is awaited, so the second can arrive while the first
        // is still loading; each listener must still get its own onFinish.
        DPImageDownloader.getInstance().requestImage(file.getPath(), 0, first);
        DPImageDownloader.getInstance().requestImage(file.getPath(), 0, second);

        assertEquals(12, first.await().content.getBitmap().getWidth());
        assertEquals(12, second.await().content.getBitmap().getWidth());
    }

    @Test
    public void aMissingFileShowsThePlaceholder() throws Exception {
        // This file is never written, so the load has to fail.
        ImageViewListener listener = load(new File(app.getCacheDir(), "none.png").getPath());

        // The test expects code 10009 for a local file that does not exist.
        assertEquals(10009, listener.content.getStatusCode());
        assertSame(listener.placeholder, listener.view.getDrawable());
    }

    @Test
    public void aUrlIsDownloadedAndAFailedOneShowsThePlaceholder() throws Exception {
        try (TestHttpServer server = new TestHttpServer(Collections.singletonMap("/a.png", png(20, 10)))) {
            ImageViewListener ok = load(server.url("/a.png"));
            assertEquals(20, ok.content.getBitmap().getWidth());
            assertTrue(ok.view.getDrawable() instanceof BitmapDrawable);

            // the same URL again comes from the memory cache
            ImageViewListener again = load(server.url("/a.png"));
            assertSame(ok.content.getBitmap(), again.content.getBitmap());
            // Still one hit: the repeat request never reached the server.
            assertEquals(1, server.hits.get());

            ImageViewListener missing = load(server.url("/b.png"));
            // The server answers 404 for /b.png because it is not in the map; the downloader
            // reports 40404 and gives no bitmap.
            assertEquals(40404, missing.content.getStatusCode());
            assertNull(missing.content.getBitmap());
            assertSame(missing.placeholder, missing.view.getDrawable());
        }
    }
}
