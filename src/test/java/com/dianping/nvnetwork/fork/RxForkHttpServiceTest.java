/*
 * Runs the network service against two loopback servers: a TN tunnel test server, whose address is
 * given through system properties, and an HTTP server that echoes request bodies. The first
 * request's answer body and header show that it went through the tunnel. After the tunnel server
 * is closed, a POST's echoed body shows that the service sent it over HTTP, body included.
 */
package com.dianping.nvnetwork.fork;

import static org.junit.Assert.assertEquals;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxNVNetworkService;
import com.dianping.nvnetwork.tn.TNTestServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The network service's transport fork: with a tunnel server set, requests go through the TN
 * tunnel; when the tunnel server is gone they go over HTTP, body and all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.dianping.nvnetwork.fork")
public class RxForkHttpServiceTest {
    /**
     * Echoes each request body prefixed with "http ", so a reply shows that it came over plain
     * HTTP.
     */
    private HttpServer http;
    /**
     * Answers "echo URL" with header k=v, so a reply shows that it came through the tunnel.
     */
    private TNTestServer tunnelServer;

    @After
    public void tearDown() throws Exception {
        // The tunnel address is process-wide state, so it is cleared here to keep it from reaching
        // other tests.
        System.clearProperty("nvnetwork.tunnel.host");
        System.clearProperty("nvnetwork.tunnel.port");
        // Both servers are null if the test failed before creating them.
        if (http != null) {
            http.stop(0);
        }
        if (tunnelServer != null) {
            tunnelServer.close();
        }
    }

    private static String text(Response response) {
        return new String(response.result(), StandardCharsets.UTF_8);
    }

    @Test
    public void requestsGoThroughTheTunnelAndOverHttpWhenItIsGone() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            // Reads until the stream reports no more bytes, collecting the whole request body.
            while ((n = in.read(buf)) > 0) {
                got.write(buf, 0, n);
            }
            byte[] out = ("http " + got.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        String base = "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
        tunnelServer = new TNTestServer();
        // The service is built after these properties are set, so it finds the tunnel server on
        // the loopback port.
        System.setProperty("nvnetwork.tunnel.host", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("nvnetwork.tunnel.port", String.valueOf(tunnelServer.port()));
        RxNVNetworkService service = new RxNVNetworkService.Builder(RuntimeEnvironment.getApplication()).build();

        Response viaTunnel = service.exec(new Request.Builder().url(base + "/task/list").build()).toBlocking().first();
        assertEquals(200, viaTunnel.statusCode());
        // The URL names the HTTP server, but the "echo" body comes from the tunnel server.
        assertEquals("echo " + base + "/task/list", text(viaTunnel));
        assertEquals("v", viaTunnel.headers().get("k"));

        tunnelServer.close();
        // Waits 300 ms after the close, so the next request is sent with the tunnel server already
        // gone.
        Thread.sleep(300);
        Request post = new Request.Builder().url(base + "/task/submit").method("POST")
                .input(new ByteArrayInputStream("a=1".getBytes(StandardCharsets.UTF_8))).build();
        Response viaHttp = service.exec(post).toBlocking().first();
        // "a=1" in the reply shows that the POST body was carried over HTTP.
        assertEquals("http a=1", text(viaHttp));
    }
}
