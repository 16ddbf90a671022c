/*
 * Runs Horn against a loopback HTTP server at /config whose status and body the tests can change
 * between fetches. The server URL reaches HornFetcher through a system property set before
 * Horn.init. register adds a callback for a config type, waits for a given number of onChanged
 * calls and returns them. The tests check that a fetched config is told and cached, that a cached
 * config is told again on the next register without a repeat for the same server reply, and that a
 * server error leaves the cached config in place.
 */
package com.meituan.android.common.horn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HornTest {
    private HttpServer server;
    /**
     * Volatile because the server thread reads these while a test changes them between
     * registrations.
     */
    private volatile int status = 200;
    private volatile String body = "{\"enable\":true}";
    /**
     * The server thread appends while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Keeps the path and query, so a test can check the type in the path and the app
                // parameter.
                requests.add(exchange.getRequestURI().toString());
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The content length must equal the byte count written next.
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty(HornFetcher.URL_PROPERTY,
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/config");
        // Must run after the property is set so the fetcher uses the local server.
        Horn.init(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        // Cleared so no later test reaches a stopped server.
        System.clearProperty(HornFetcher.URL_PROPERTY);
        server.stop(0);
    }

    /**
     * Returns every onChanged call for the type as "enable:result", in call order.
     */
    private List<String> register(String type, int expected) throws InterruptedException {
        final List<String> told = new CopyOnWriteArrayList<>();
        // await only returns false on timeout, so too few calls show up in the assertions on the
        // returned list.
        final CountDownLatch latch = new CountDownLatch(expected);
        Horn.register(type, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                told.add(enable + ":" + result);
                latch.countDown();
            }
        });
        latch.await(30, TimeUnit.SECONDS);
        // Lets the fetch finish when nothing more is to be told.
        Thread.sleep(300);
        return told;
    }

    @Test
    public void registeredCallbackGetsTheServersConfigWhichIsKept() throws Exception {
        List<String> told = register("paidian_switch", 1);

        assertEquals("[true:{\"enable\":true}]", told.toString());
        assertEquals("{\"enable\":true}", Horn.accessCache("paidian_switch"));
        // The request itself is the failure message, so a mismatch shows what was actually asked.
        assertTrue(requests.get(0), requests.get(0).startsWith("/config/paidian_switch?app="));

        // Next start: the kept config is told at once; the same config from the server is not told again.
        told = register("paidian_switch", 1);
        assertEquals("[true:{\"enable\":true}]", told.toString());
    }

    @Test
    public void serverErrorLeavesTheKeptConfig() throws Exception {
        register("other_switch", 1);
        // Changed after the first fetch, so only the second registration sees the 500 reply.
        status = 500;
        body = "error";

        List<String> told = register("other_switch", 1);

        // Only the kept config is told; the error reply produces no callback.
        assertEquals("[true:{\"enable\":true}]", told.toString());
        assertEquals("{\"enable\":true}", Horn.accessCache("other_switch"));
    }
}
