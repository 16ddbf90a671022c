/*
 * Runs the traffic controller against a local HTTP server that answers both the config fetch and
 * the API calls. setUp starts the server on a free loopback port and points the config URL
 * property at it. The first test lets the controller fetch its rule during init, then counts
 * server hits and listener events. The second sets a strategy directly on a bare interceptor's
 * manager and moves the shadow clock to reopen the window. tearDown clears the property and stops
 * the server, so each test gets its own port and counters.
 */
package com.sankuai.meituan.trafficcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.meituan.android.common.horn.Horn;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.trafficcontroller.bean.TrafficStrategy;
import com.sankuai.meituan.trafficcontroller.exception.TooFrequentException;
import com.sankuai.meituan.trafficcontroller.manager.TrafficManager;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The traffic controller: its rule comes from the "traffic_controller" config, and its interceptor
 * blocks a Retrofit-style call to a ruled prefix once the rule's count is reached in its window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficControllerTest {
    private HttpServer server;
    /**
     * Counts requests to /api/ paths, that is, calls the interceptor let through. It is atomic
     * because the server's handler thread increments it while the test thread reads it.
     */
    private final AtomicInteger apiCalls = new AtomicInteger();
    /**
     * Query string of the last config fetch. The server thread writes it, hence volatile, and the
     * test checks it for the city and channel values.
     */
    private volatile String configQuery;
    /**
     * Set only after start, since the port is known only then. The handler reads it each time it
     * builds the rule.
     */
    private String base;

    /**
     * Two endpoints under the API base: list falls under the configured rule's URL, other does
     * not.
     */
    interface Api {
        @GET("list")
        Call<ResponseBody> list();

        @GET("other")
        Call<ResponseBody> other();
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String answer = "{}";
            if (path.equals("/config/traffic_controller")) {
                configQuery = ex.getRequestURI().getQuery();
                // Built per request, so it uses base as set after start. The rule allows 2 calls
                // to base + api/list in a 60000 ms window.
                answer = "{\"trafficSetting\":[{\"urls\":[\"" + base + "api/list\"],\"duration\":60000,\"count\":2}]}";
            } else if (path.startsWith("/api/")) {
                apiCalls.incrementAndGet();
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The length passed here fixes the content length, so it must equal the number of
            // bytes written next.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // Built from the bound address, so the URLs in the rule and the ones Retrofit sends match
        // exactly.
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        // The test relies on the config fetch taking its base URL from this property, so it is set
        // before any test starts the config client.
        System.setProperty("horn.config.url", base + "config");
    }

    @After
    public void tearDown() {
        System.clearProperty("horn.config.url");
        server.stop(0);
    }

    /**
     * Builds the API over URL connections with only the given interceptor, so each test picks
     * which interceptor decides.
     */
    private Api api(com.sankuai.meituan.retrofit2.Interceptor interceptor) {
        return new Retrofit.Builder()
                .baseUrl(base + "api/")
                .callFactory(UrlConnectionCallFactory.create())
                .addInterceptor(interceptor)
                .build()
                .create(Api.class);
    }

    @Test
    public void configuredRuleBlocksTheThirdCallWithinItsWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Horn.init(app);
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        TrafficController controller = TrafficController.getInstance();
        // Each decision is stored as "intercept url", so both passed and blocked calls add an
        // entry.
        controller.setInterceptListener((url, intercept) -> heard.add(intercept + " " + url));
        controller.init(app, new TrafficController.Params() {
            @Override
            public long getCityId() {
                return 10;
            }

            @Override
            public String getChannel() {
                return "test";
            }
        });
        // Horn's one worker runs the fetches in turn: once the probe's config is told, the
        // controller's config has been applied.
        final CountDownLatch applied = new CountDownLatch(1);
        Horn.register("probe", (ok, config) -> applied.countDown());
        assertTrue(applied.await(30, TimeUnit.SECONDS));
        // The config request must carry the Params values: city 10 as ci=10 and channel test.
        assertTrue(configQuery, configQuery.contains("ci=10") && configQuery.contains("channel=test"));

        Api api = api(controller.createInterceptor());
        api.list().execute();
        api.list().execute();
        try {
            // With count 2, the first two list calls pass. The third within 60 s throws
            // TooFrequentException instead of reaching the server.
            api.list().execute();
            fail("third call in the window goes out");
        } catch (TooFrequentException expected) {
        }
        api.other().execute();
        // other matches no rule, so it reaches the server and is not heard. That makes apiCalls 3
        // (two list, one other) and heard 3 (two passes, then true for the blocked list).
        assertEquals(3, apiCalls.get());
        assertEquals(3, heard.size());
        assertTrue(heard.get(2), heard.get(2).startsWith("true " + base + "api/list"));
    }

    @Test
    public void windowFreesAgainAndDisabledManagerAnswersCodeTenWithoutCalling() throws Exception {
        // No config fetch here: the strategy goes straight onto the interceptor's own manager and
        // allows one call per 1000 ms.
        TrafficInterceptor interceptor = new TrafficInterceptor();
        TrafficManager manager = interceptor.getTrafficManager();
        TrafficStrategy strategy = new TrafficStrategy();
        strategy.urls = Collections.singletonList(base + "api/list");
        strategy.duration = 1000;
        strategy.count = 1;
        manager.setStrategy(strategy);
        Api api = api(interceptor);

        assertEquals(200, api.list().execute().code());
        RawResponse blocked = api.list().execute().raw();
        // Through a bare interceptor a blocked call does not throw. It returns a response with
        // TooFrequentResponse.CODE, and the server count stays at 1.
        assertEquals(TooFrequentResponse.CODE, blocked.code());
        assertEquals(1, apiCalls.get());

        // Advancing the Robolectric clock by exactly the duration reopens the window, so the next
        // list call reaches the server.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertEquals(200, api.list().execute().code());
        assertEquals(2, apiCalls.get());

        manager.clearStrategies();
        // After clearStrategies no URL is ruled, so the same URL is no longer intercepted.
        assertFalse(manager.shouldIntercept(base + "api/list"));
    }
}
