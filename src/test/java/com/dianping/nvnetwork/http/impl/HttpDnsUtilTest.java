/*
 * Checks that HttpDnsUtil, given a host in its DNS host list, still opens a working connection to
 * that host as named. No config supplies its HTTP DNS option here. A loopback server echoes the
 * request's path and query, so the reply shows that the full URL reached it.
 */
package com.dianping.nvnetwork.http.impl;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The HTTP-DNS connection opener: with HTTP DNS off (no config delivers its option) a listed host
 * is still reached as named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpDnsUtilTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The body is the request URI as received, path plus query.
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
        // The host list is static, so it is reset to empty for later tests.
        HttpDnsUtil.setDnsHosts(Collections.<String>emptyList());
    }

    @Test
    public void listedHostIsReachedAsNamed() throws Exception {
        // The host string is used both for the list and in the URL, so the listed name and the URL
        // host match exactly.
        String host = server.getAddress().getHostString();
        HttpDnsUtil.setDnsHosts(Collections.singletonList(host));
        HttpURLConnection conn = HttpDnsUtil.openConnection(
                "http://" + host + ":" + server.getAddress().getPort() + "/task?id=3");
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            // The echoed URI shows that path and query reached the server unchanged.
            assertEquals("/task?id=3", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
