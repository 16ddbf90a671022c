/*
 * Opens a connection through HttpDnsUtil while no "sharkdns" config can be fetched. The echoed URI
 * shows that the named host was reached, and the test then asserts that HttpDNSLuban reports
 * itself disabled.
 */
package com.dianping.nvnetwork.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * HTTP DNS: with no config center linked (the "sharkdns" config can't be had), it stays off and a
 * connection goes to the host as named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpDnsUtilTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = ex.getRequestURI().toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void withoutConfigConnectionGoesToTheNamedHost() throws Exception {
        // The second argument is passed as null.
        HttpURLConnection conn = HttpDnsUtil.openConnection(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/ping?x=1", null);
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            assertEquals("/ping?x=1", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Checked after the connection, so the whole request ran with HTTP DNS off.
        assertFalse(HttpDNSLuban.getInstance().isEnabled());
    }
}
