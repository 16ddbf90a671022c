/*
 * Starts a local HTTP server that records each request's Content-Type and Content-MD5 and always
 * answers 500. A system property points the upload URL at that server, and the test then uploads a
 * small cache file and waits for the callback. The server thread and the callback each hand their
 * results to the test thread through blocking queues, which the test polls with a timeout.
 */
package com.meituan.shadowsong.mss;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The performance file upload: the PUT carries the file's type and MD5, and a store that refuses
 * it (not 2xx) ends in the callback's onError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadManagerTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread and read on the test thread, hence a thread-safe
     * queue.
     */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the upload
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Drains the upload before answering, so the client has sent the whole file by the
            // time the 500 arrives.
            ex.getRequestBody().readAllBytes();
            seen.add(ex.getRequestHeaders().getFirst("Content-Type") + " " + ex.getRequestHeaders().getFirst("Content-MD5"));
            // A length of -1 sends the 500 with no response body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        System.setProperty("mss.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/simple-perf");
    }

    @After
    public void tearDown() {
        // Clears the property so it does not carry over into later tests.
        System.clearProperty("mss.upload.url");
        server.stop(0);
    }

    @Test
    public void refusedUploadEndsInOnErrorAndCarriesTypeAndMd5() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "result.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("Total: 12");
        }
        final BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        UploadManager.getInstance().upload(file, new MssCompletedCallback() {
            @Override
            public void onCompleted() {
                outcome.add("completed");
            }

            @Override
            public void onError() {
                outcome.add("error");
            }
        });
        assertEquals("error", outcome.poll(30, TimeUnit.SECONDS));
        // The expected Content-MD5 is the Base64 of the MD5 digest of the exact bytes written, so
        // the header covers the file's content.
        String md5 = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("MD5").digest("Total: 12".getBytes("UTF-8")));
        // A short wait is enough: the handler recorded the headers before it answered, and the
        // error callback only came after that answer.
        assertEquals("text/plain " + md5, seen.poll(1, TimeUnit.SECONDS));
    }
}
