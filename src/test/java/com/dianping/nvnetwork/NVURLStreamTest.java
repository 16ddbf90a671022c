/*
 * Opens URL connections through an NVURLStream handler built on a plain NVDefaultNetworkService,
 * and checks them against a loopback HttpServer. The server echoes the method, the X-Task header
 * and the request body, and adds an X-Answer header. It answers 404 for paths ending in "missing"
 * and 200 otherwise. The tests read status, body, headers and errors through the HttpURLConnection
 * API.
 */
package com.dianping.nvnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * URL connections over the network service: what the caller writes and sets goes out through the
 * service, and its answer reads back as an HttpURLConnection's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NVURLStreamTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String sent = read(ex.getRequestBody());
            // With no body, sent is empty, so the echo is just the method and the header, for
            // example "GET null" when X-Task is absent.
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Task") + sent).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("X-Answer", "yes");
            // The status depends only on the path suffix.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // The base uses the numeric loopback address the server bound to, with no trailing slash.
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Reads the stream to its end (-1) and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void connectionSendsThroughTheServiceAndReadsItsAnswer() throws Exception {
        NVURLStream handler = new NVURLStream(new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication()).build());
        // Passing the handler to the URL constructor makes openConnection go through NVURLStream
        // instead of the platform's own handler.
        HttpURLConnection con = (HttpURLConnection) new URL(null, base + "/task/submit", handler).openConnection();
        con.setRequestProperty("X-Task", "t1");
        // Writing a body after setDoOutput makes the request a POST, as the echo confirms.
        con.setDoOutput(true);
        OutputStream out = con.getOutputStream();
        out.write("photo".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, con.getResponseCode());
        assertEquals("POST t1photo", read(con.getInputStream()));
        assertEquals("yes", con.getHeaderField("X-Answer"));
        // "POST t1photo" is 12 bytes: 4 for POST, 1 space, 2 for t1 and 5 for photo.
        assertEquals(12, con.getContentLength());

        HttpURLConnection missing = (HttpURLConnection) new URL(null, base + "/task/missing", handler).openConnection();
        assertEquals(404, missing.getResponseCode());
        try {
            // For a 404, getInputStream throws FileNotFoundException as HttpURLConnection does,
            // and the body is read from the error stream.
            missing.getInputStream();
            fail("a 404 answer reads as a stream");
        } catch (FileNotFoundException expected) {
        }
        assertEquals("GET null", read(missing.getErrorStream()));

        // An https URL yields an HttpsURLConnection.
        assertTrue(new URL(null, "https://api.test/x", handler).openConnection() instanceof HttpsURLConnection);
        try {
            // Any other scheme is refused with IllegalArgumentException.
            handler.openConnection(new URL("ftp://api.test/x"));
            fail("ftp accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void noAnswerFailsTheRead() throws Exception {
        NVURLStream handler = new NVURLStream(new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication()).build());
        // The server is stopped before the connection opens, so reading the status is expected to
        // throw an IOException.
        server.stop(0);
        HttpURLConnection con = (HttpURLConnection) new URL(null, base + "/task/list", handler).openConnection();
        try {
            con.getResponseCode();
            fail("no server, yet an answer");
        } catch (java.io.IOException expected) {
        }
        // After the failed read, no answer headers are present.
        assertNull(con.getHeaderField("X-Answer"));
    }
}
