/*
 * Checks the network service built with its cache on, against a loopback HTTP server whose answer
 * body counts the requests it has handled. Each test request goes through the service and a
 * counting interceptor. The assertions then compare three things: the body text, which tells which
 * server call produced the answer; the server's call count; and the interceptor's count. Together
 * these show when the cache answered in place of the server.
 */
package com.dianping.nvnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.dataservice.mapi.CacheType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

/**
 * The network service with its cache: a cached request's answer is stored and served again while
 * fresh; a request the server fails gets the stored answer; interceptors see every request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RxNVNetworkServiceTest {
    private HttpServer server;
    /**
     * Incremented by the server thread once per request it handles. The body text "answer N" and
     * the call assertions both read this number.
     */
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * Volatile because the test thread changes it while the server's handler thread reads it for
     * each response.
     */
    private volatile int status = 200;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the last argument 0 leaves the backlog at
        // its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The number is taken before the status is sent, so a 500 answer also counts as a
            // server call.
            byte[] out = ("answer " + calls.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String text(Response response) {
        return new String(response.result(), StandardCharsets.UTF_8);
    }

    @Test
    public void freshAnswerComesFromTheCacheAndFailuresFallBackToIt() {
        final AtomicInteger seen = new AtomicInteger();
        RxNVNetworkService service = new RxNVNetworkService.Builder(RuntimeEnvironment.getApplication())
                .setCacheEnabled(true)
                .addInterceptor(new RxInterceptor() {
                    @Override
                    public Observable<Response> intercept(RxChain chain) {
                        seen.incrementAndGet();
                        return chain.proceed(chain.request());
                    }
                })
                .build();
        Request normal = new Request.Builder().url(base + "/poi/list").cacheType(CacheType.NORMAL).build();
        assertEquals("answer 1", text(service.exec(normal).toBlocking().first()));
        assertEquals("answer 1", text(service.exec(normal).toBlocking().first()));
        // Only one server call was made for two requests, so the second NORMAL request was
        // answered from the cache.
        assertEquals(1, calls.get());

        Request service2 = new Request.Builder().url(base + "/poi/detail").cacheType(CacheType.SERVICE).build();
        assertEquals("answer 2", text(service.exec(service2).toBlocking().first()));
        // From here on, every server answer is a 500 whose body still reads "answer N".
        status = 500;
        Response fallback = service.exec(service2).toBlocking().first();
        assertEquals("answer 2", text(fallback));
        // Call 2 stored the detail answer and call 3 returned the 500. The SERVICE request
        // therefore went to the server and fell back to the stored "answer 2".
        assertEquals(3, calls.get());

        // No cache type is set, so nothing is stored for this URL and no fallback is asserted.
        Request disabled = new Request.Builder().url(base + "/poi/none").build();
        Response failed = service.exec(disabled).toBlocking().first();
        assertEquals(500, failed.statusCode());
        // The server's 500 comes back as is, with body "answer 4" from the fourth server call.
        assertTrue(text(failed).startsWith("answer 4"));
        // Five exec calls were made, and the interceptor counted every one, including the call the
        // cache answered.
        assertEquals(5, seen.get());
    }
}
