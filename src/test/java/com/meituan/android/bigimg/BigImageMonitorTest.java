/*
 * Runs the big-image monitor against a local HTTP server that answers every path with the same
 * padded PNG. Three intercepted transfers are fed to MetricsTrafficManager while an activity is
 * started. The test then cycles the activity through stop and restart until the leak handler
 * reports, for at most about thirty seconds. The server's fetch counter shows how many of those
 * transfers the monitor fetched again. The leak handler and the enabled config are both in place
 * before init.
 */
package com.meituan.android.bigimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.meituan.android.memoryleakmonitor.LeakHandler;
import com.meituan.android.memoryleakmonitor.LeakInfo;
import com.meituan.android.memoryleakmonitor.MemoryLeakMonitor;
import com.meituan.android.memoryleakmonitor.MemoryLeakMonitorConfig;
import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The big picture monitor: a picture a page loads over the network (an image type of 50 kB or
 * more) is fetched again for its size; when the page stops, pictures that decode to more than
 * 20 MB in all come to the leak handler. Small answers and the monitor's own fetches are not
 * fetched again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.meituan.android.bigimg.test")
public class BigImageMonitorTest {

    /**
     * A page class of the test's own, so the reported last page can be matched by its class name.
     */
    static class PicturePage extends Activity {
    }

    private HttpServer server;
    /**
     * Incremented on the server's handler thread and read by the test thread, hence atomic.
     */
    private final AtomicInteger fetches = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 3000 by 2000 is 6,000,000 pixels; decoded at four bytes a pixel that is about 24 MB,
        // over the 20 MB limit, while the encoded blank PNG stays small.
        ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "png", png);
        // Trailing zero bytes bring the body to the PNG length plus 60 × 1024, past 50 kB, and the
        // length sent in the headers matches this padded size.
        final byte[] body = Arrays.copyOf(png.toByteArray(), png.size() + 60 * 1024);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            fetches.incrementAndGet();
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Map<String, List<String>> headers(String name, String value) {
        Map<String, List<String>> map = new HashMap<>();
        map.put(name, Collections.singletonList(value));
        return map;
    }

    @Test
    public void pageWithPicturesOverTwentyMegabytesIsReported() throws Exception {
        // Reports may arrive on another thread than the test's, so a thread-safe list collects
        // them.
        final List<LeakInfo> leaks = new CopyOnWriteArrayList<>();
        MemoryLeakMonitorConfig config = new MemoryLeakMonitorConfig();
        config.bigImageMonitorEnabled = true;
        MemoryLeakMonitor.getInstance().setLeakHandler(new LeakHandler() {
            @Override
            public void handleLeak(LeakInfo leakInfo) {
                leaks.add(leakInfo);
            }
        });
        MemoryLeakMonitor.getInstance().init(RuntimeEnvironment.getApplication(), config);
        ActivityController<PicturePage> page = Robolectric.buildActivity(PicturePage.class).setup();

        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/big.png";
        Map<String, List<String>> png = headers("Content-Type", "image/png");
        MetricsTrafficManager traffic = MetricsTrafficManager.getInstance();
        // 10 kB is below the 50 kB size, so this transfer is not fetched again.
        traffic.onTrafficIntercepted(url, 0, 10 * 1024, new HashMap<String, List<String>>(), png);
        // The ImageTask header marks a fetch of the monitor's own, so this one is skipped too.
        traffic.onTrafficIntercepted(url, 0, 100 * 1024, headers("ImageTask", "1"), png);
        // Only this transfer qualifies, which is why the server is expected to see exactly one
        // request.
        traffic.onTrafficIntercepted(url, 0, 100 * 1024, new HashMap<String, List<String>>(), png);

        // Each pass waits 100 ms, stops the page and drains the main looper so a report queued on
        // stop is delivered; if none came, the page is brought back so the next stop can check
        // again, for at most 300 passes.
        for (int i = 0; i < 300 && leaks.isEmpty(); i++) {
            Thread.sleep(100);
            page.pause().stop();
            shadowOf(Looper.getMainLooper()).idle();
            if (leaks.isEmpty()) {
                page.restart().resume();
            }
        }
        assertEquals(1, leaks.size());
        assertEquals(LeakInfo.TYPE_IMG, leaks.get(0).getLeakType());
        assertEquals(PicturePage.class.getName(), leaks.get(0).getLastPage());
        // The log is also the failure message, so a mismatch shows what was reported.
        assertTrue(leaks.get(0).getLog(), leaks.get(0).getLog().contains(url));
        assertEquals(1, fetches.get());
    }
}
