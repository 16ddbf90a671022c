/*
 * Tests the AB-test client end to end against an HTTP server on the loopback address. The class
 * hooks start the server on a free port, point the system property abtest.base.url at it, and
 * clear that property again afterwards. The server records each request in lastQuery and answers
 * with one of two fixed JSON task lists. The single test runs three stages in a fixed order: a
 * full fetch, a push for two layers, then the debug switch turned on and off. Each stage reads the
 * strategies the previous one left behind, so the stages cannot be reordered or split into
 * separate tests.
 */
package com.sankuai.meituan.pai.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.sharkpush.SharkPush;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.meituan.pai.abtest.mode.ABTestStrategy;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The AB strategies: fetched from the strategy server (a loopback server of the test's), a layer
 * updated on its push, and the debug switch's own values (sandbox: see UpdateDialogTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class ABTestTest {

    /**
     * Created once for the whole class and stopped in the class teardown, so every test in the
     * class talks to the same server.
     */
    private static HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile. It keeps
     * only the latest request, so each check must follow the request it is about.
     */
    private static volatile String lastQuery;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Records the path, a "?" and the raw query, for example
            // "/abtest/v1/getAllStrategys?platform=android&app=...".
            lastQuery = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
            // Any path ending in getAllStrategys gets B for the server-only key and A for
            // exposure_opt. Every other path, such as the per-layer fetch after a push, gets C for
            // the server-only key and a "default" entry for layer L2.
            String body = exchange.getRequestURI().getPath().endsWith("getAllStrategys")
                    ? "{\"body\":{\"tasks\":["
                    + "{\"testKey\":\"ab_paidian_server-only\",\"strategyKey\":\"B\",\"flowKey\":\"f1\",\"linkId\":\"b1,,b2\",\"layerKey\":\"L1\",\"strategyInfo\":\"i\"},"
                    + "{\"testKey\":\"ab_paidian_exposure_opt\",\"strategyKey\":\"A\",\"layerKey\":\"L2\"}]}}"
                    : "{\"body\":{\"tasks\":["
                    + "{\"testKey\":\"ab_paidian_server-only\",\"strategyKey\":\"C\",\"flowKey\":\"f2\",\"layerKey\":\"L1\",\"strategyInfo\":\"j\"},"
                    + "{\"testKey\":\"default\",\"layerKey\":\"L2\",\"strategyInfo\":\"\"}]}}";
            // The declared length is the UTF-8 byte count, not the character count.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A positive length fixes the response size, so the body must be exactly this many
            // bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The port is known only after start. The trailing "/abtest/" matches the path prefix that
        // the lastQuery checks below expect.
        System.setProperty("abtest.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/abtest/");
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once. Clearing the property keeps later classes in the
        // same JVM from seeing this port.
        server.stop(0);
        System.clearProperty("abtest.base.url");
    }

    /**
     * Polls up to 100 times, each time running pending main-looper work and then sleeping 50 ms,
     * so it waits about 5 s at most. The final assert fails the test if the condition never became
     * true.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void strategiesAreFetchedThenALayerIsUpdatedOnItsPushAndTheDebugSwitchOverridesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ABTestInterface abTest = ABTestV2Factory.get(app);

        // Starts the full fetch. The wait on the next line returns once the server's B has been
        // stored.
        ABStrategyCallback.Companion.getInstance(app).startStrategy();
        await(() -> "B".equals(abTest.getStrategy(ABTestConstant.AB_STRATEGY_SERVER)));
        // lastQuery is passed as the assert message, so a failure prints the query that was
        // actually sent.
        assertTrue(lastQuery, lastQuery.startsWith("/abtest/v1/getAllStrategys?platform=android&app=paidian"));
        assertEquals("A", abTest.getStrategy(ABTestConstant.AB_STRATEGY_EXPOSURE_OPT));
        // The linkId "b1,,b2" is split on commas, so bid b2 maps to the server-only key with its
        // B.
        assertEquals(Collections.singletonMap(ABTestConstant.AB_STRATEGY_SERVER, "B"), abTest.getABTestByBid("b2"));
        ABTestStrategy detail = abTest.getDetailStrategy(ABTestConstant.AB_STRATEGY_SERVER);
        // The detail joins flowKey and strategyKey with "_": "f1" + "_" + "B" gives "f1_B".
        assertEquals("f1_B", detail.flowStrategy);
        ABStrategyCallback.Companion.getInstance(app).stopStrategy();

        // A push names a layer: only that layer is asked for; "default" empties layer L2, and an
        // updated test keeps its links.
        ABTestV2Factory.setABTestConfig(new IABTestConfig() {
            // Supplies the app name and uuid that the push fetch's query must carry (app=paidian,
            // uuid=u1).
            @Override public String getAppName() { return "paidian"; }
            @Override public String getUuid() { return "u1"; }
            @Override public String getCityId() { return "10"; }
            @Override public String getVersion() { return "2.0"; }
        });
        // The push payload is the comma-separated layer list as UTF-8 bytes.
        SharkPush.receive("abtest", "L1,L2".getBytes(StandardCharsets.UTF_8));
        await(() -> "C".equals(abTest.getStrategy(ABTestConstant.AB_STRATEGY_SERVER)));
        // The pushed layers go into layerIds unchanged, and the request uses the per-layer path
        // instead of the full fetch.
        assertTrue(lastQuery, lastQuery.contains("getStrategiesByClient?platform=android&app=paidian&layerIds=L1,L2&uuid=u1"));
        // L2 now answers only "default", which removes exposure_opt's earlier A.
        assertNull(abTest.getStrategy(ABTestConstant.AB_STRATEGY_EXPOSURE_OPT));
        // The push answer has no linkId, yet b1 from the first fetch still maps to the updated C.
        assertEquals(Collections.singletonMap(ABTestConstant.AB_STRATEGY_SERVER, "C"), abTest.getABTestByBid("b1"));

        // The debug switch (written in the background): only the developer's values count, and a
        // key without one has none.
        CIPStorageCenter status = CIPStorageCenter.instance(app, "mtplatform_status", 2);
        // The developer config is a JSON object that maps each test key to its strategy, and it is
        // written before the switch is turned on.
        status.setString("abtestv2_dev_config_pref", "{\"ab_paidian_exposure_opt\":\"D\"}");
        status.setInteger(ABTestStore.KEY_ABTEST_SETTING_PREF, 1);
        await(() -> "D".equals(abTest.getStrategy(ABTestConstant.AB_STRATEGY_EXPOSURE_OPT)));
        // While the switch is on, a key missing from the developer config reads as null, even
        // though the server gave C.
        assertNull(abTest.getStrategy(ABTestConstant.AB_STRATEGY_SERVER));
        // With no flowKey the detail is "" + "_" + "D", giving "_D".
        assertEquals("_D", abTest.getDetailStrategy(ABTestConstant.AB_STRATEGY_EXPOSURE_OPT).flowStrategy);
        // Turning the switch off brings back the server's C, so the stored strategies outlived the
        // override.
        status.setInteger(ABTestStore.KEY_ABTEST_SETTING_PREF, 0);
        await(() -> "C".equals(abTest.getStrategy(ABTestConstant.AB_STRATEGY_SERVER)));
    }
}
