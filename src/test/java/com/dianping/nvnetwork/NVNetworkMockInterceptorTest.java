/*
 * The mock host and port are set through system properties in a static block, before any test
 * runs. setUp points the mock source at a path on a loopback server, which echoes the request URI
 * and the MKOriginHost and MKScheme headers. It then builds a service with the singleton
 * interceptor and turns debug on. tearDown turns the mock and debug off again because both live in
 * process-wide singletons.
 */
package com.dianping.nvnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The debug mock: with debug on and the mock enabled, the network service's requests go to the
 * mock server with their own host and scheme in headers; pictures and non-debug requests go on
 * as they are; switching the mock for good sets and clears the mock proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NVNetworkMockInterceptorTest {
    static {
        System.setProperty("nvnetwork.mock.host", "127.0.0.1");
        System.setProperty("nvnetwork.mock.port", "8000");
    }

    private HttpServer server;
    private NVDefaultNetworkService service;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Missing headers print as null, which is how the echo shows a request that was not
            // rewritten.
            byte[] out = (ex.getRequestURI() + ";" + ex.getRequestHeaders().getFirst("MKOriginHost") + ";"
                    + ex.getRequestHeaders().getFirst("MKScheme")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        service = new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication())
                .addInterceptor(NVNetworkMockInterceptor.getInstance()).build();
        // The mock source is the base URL plus "mock", so a rewritten request's path starts with
        // /mock.
        NVNetworkMockInterceptor.getInstance().setMockSource(base() + "mock");
        NVGlobal.setDebug(true);
    }

    @After
    public void tearDown() {
        NVNetworkMockInterceptor.getInstance().setMockEnabled(false, false);
        NVGlobal.setDebug(false);
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private String get(String url) {
        return new String(service.execSync(new Request.Builder().url(url).build()).result(), StandardCharsets.UTF_8);
    }

    @Test
    public void requestGoesToTheMockServerWithItsHost() {
        NVNetworkMockInterceptor.getInstance().setMockEnabled(true, false);
        // The original host with its port and the http scheme come back in the headers, and the
        // path and query follow /mock.
        assertEquals("/mock/poi/list?id=3;127.0.0.1:" + server.getAddress().getPort() + ";http",
                get(base() + "poi/list?id=3"));
    }

    @Test
    public void picturesAndNonDebugRequestsAreNotRewritten() {
        NVNetworkMockInterceptor.getInstance().setMockEnabled(true, false);
        // A .png path passes through unchanged.
        assertEquals("/img/a.png;null;null", get(base() + "img/a.png"));
        // With debug off, the same kind of request goes straight to its own path.
        NVGlobal.setDebug(false);
        assertEquals("/poi/list;null;null", get(base() + "poi/list"));
    }

    @Test
    public void enablingForGoodSetsTheMockProxyAndDisablingClearsIt() {
        // The one-argument setMockEnabled switches for good, and the proxy address then matches
        // the host and port set in the static block.
        NVNetworkMockInterceptor.getInstance().setMockEnabled(true);
        assertEquals(new InetSocketAddress("127.0.0.1", 8000), NVGlobal.proxy().address());
        NVNetworkMockInterceptor.getInstance().setMockEnabled(false);
        assertNull(NVGlobal.proxy().address());
    }
}
