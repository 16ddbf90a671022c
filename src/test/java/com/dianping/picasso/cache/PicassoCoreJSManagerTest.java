/*
 * Runs a loopback HTTP server that serves whatever body holds and counts its responses, then
 * drives the core-script manager's updateCoreJs against it. The test checks three things: a
 * download whose announced MD5 prefix matches is written to the main file, announcing the stored
 * MD5 again fetches nothing, and a mismatched download is fetched but its temporary file is
 * removed while the main file keeps the earlier script. Downloads complete off the test thread, so
 * the test polls files and the counter instead of asserting at once.
 */
package com.dianping.picasso.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.dianping.imagemanager.utils.MD5Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.dianping.picasso.cache") // the manager is a process singleton
public class PicassoCoreJSManagerTest {
    private HttpServer server;
    /**
     * Incremented on the server's threads and read on the test thread, hence an atomic counter.
     */
    private final AtomicInteger served = new AtomicInteger();
    /**
     * Swapped by the test thread between downloads and read by the server thread, so it is
     * volatile.
     */
    private volatile byte[] body;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/core.js", exchange -> {
            // The fixed length is the body's exact byte count, so the response is sent with a
            // Content-Length rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // Counting happens only after the body is written and the stream closed, so a count of
            // 2 means the second download was fully sent.
            served.incrementAndGet();
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/core.js";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * MD5Utils hashes a file path, so the bytes go through a temporary file; the manager is given
     * only the first 16 characters of the digest.
     */
    private static String md5Prefix(byte[] bytes) throws Exception {
        File tmp = File.createTempFile("core", ".js");
        Files.write(tmp.toPath(), bytes);
        return MD5Utils.getFileMD5(tmp.getPath()).substring(0, 16);
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 seconds, and returns without failing; the asserts
     * that follow report a timeout.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void theCoreScriptIsReplacedOnlyByADownloadWhoseMd5Matches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PicassoCoreJSManager manager = PicassoCoreJSManager.getInstance(app);
        File dir = new File(app.getFilesDir(), PicassoCoreJSManager.JS_PATH);
        File main = new File(dir, PicassoCoreJSManager.MAIN_FILE);

        body = "var core = 1;".getBytes(StandardCharsets.UTF_8);
        String md5 = md5Prefix(body);
        manager.updateCoreJs(url, md5);
        waitFor(main::exists);
        assertEquals("var core = 1;", new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));

        // The same md5 as the stored one asks for nothing.
        manager.updateCoreJs(url, md5);
        // Still 1: the repeated call with the stored MD5 made no request at all.
        assertEquals(1, served.get());

        // A download that does not match the md5 it was announced with is dropped.
        body = "var core = 2;".getBytes(StandardCharsets.UTF_8);
        // This prefix differs from the real digest of the new body, so the download must be
        // rejected.
        manager.updateCoreJs(url, "0123456789abcdef");
        waitFor(() -> served.get() == 2);
        File temp = new File(dir, "tem_main.js");
        // Temporary-file cleanup may come after the response is counted, so this waits for the
        // file to go before asserting.
        waitFor(() -> !temp.exists());
        assertFalse(temp.exists());
        assertEquals("var core = 1;", new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));
    }
}
