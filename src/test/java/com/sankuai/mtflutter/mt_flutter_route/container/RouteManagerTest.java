/*
 * Exercises the route manager under Robolectric. Dart-side calls are made by dispatching method
 * calls on the route channel of the manager's engine, and starts, results and broadcasts are read
 * from shadows. A local HTTP server, whose address goes into a system property, receives the
 * metric posts; it keeps each post's URI and body so the engine load-time metric can be checked.
 * Tests that need the engine restart routes with startRoutes, which resets the singleton by
 * reflection and inits it with AppRouteConfig. ContainerManagerTest reuses both.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sankuai.mtflutter.mt_flutter_route.config.DefaultRouteConfigProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.exception_monitor.DartExceptionMonitor;
import com.sankuai.mtflutter.mt_flutter_route.subscription.BroadcastHelper;
import com.sankuai.mtflutter.mt_flutter_route_plugin.FlutterRoutePlugin;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteManagerTest {

    /**
     * Name of the method channel that call() dispatches on and that the broadcast test's bridge
     * uses.
     */
    private static final String CHANNEL = "com.sankuai.mtflutter/route_call";

    /** The app's route configuration, as the launcher task hands it to RouteManager. */
    public static class AppRouteConfig extends DefaultRouteConfigProvider {
        @Override public boolean isDebug() { return false; }
        @Override public String getUuid() { return "device-1"; }
        @Override public Context getApplicationContext() { return RuntimeEnvironment.getApplication(); }
        /**
         * App id 12 and uuid device-1 come back in the metric post's query as p=12 and
         * unionId=device-1.
         */
        @Override public int getAppId() { return 12; }
        @Override public String getMetricsToken() { return "token"; }
        @Override public String getPerfAppName() { return "pai"; }
        /**
         * Adding FlutterRoutePlugin is what gives the engine a handler on the route channel that
         * call() reaches.
         */
        @Override public void registerPlugins(PluginRegistry plugins) { plugins.add(new FlutterRoutePlugin()); }
    }

    /**
     * Captures a channel answer. success keeps the result, error keeps only the code, and
     * notImplemented is stored as an error string. A null error therefore means success or no
     * answer yet.
     */
    static class Answer implements MethodChannel.Result {
        Object success;
        String error;
        @Override public void success(Object result) { success = result; }
        @Override public void error(String code, String message, Object details) { error = code; }
        @Override public void notImplemented() { error = "notImplemented"; }
    }

    private HttpServer server;
    /**
     * The server thread fills this queue and the test drains it with a timeout, so posts cross
     * threads safely through a blocking queue.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    /** Starts the routes afresh: RouteManager is a process singleton that keeps its first start. */
    static void startRoutes() throws Exception {
        Field instance = RouteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The init flag is static and separate from the instance, so both are reset before init
        // runs on a fresh instance.
        Field didInit = RouteManager.class.getDeclaredField("sDidInit");
        didInit.setAccessible(true);
        didInit.set(null, false);
        RouteManager.getInstance().init(new AppRouteConfig());
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; it is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                // Reads until read returns no more bytes, so a body longer than one 4096-byte
                // buffer is kept whole.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            // Each entry is the request URI, a newline, then the body; the metric assertions match
            // this shape.
            posts.add(exchange.getRequestURI() + "\n" + body.toString("UTF-8"));
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("cat.metric.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/metric");
    }

    @After
    public void tearDown() {
        System.clearProperty("cat.metric.url");
        server.stop(0);
    }

    /**
     * The tests read the Answer right after this returns, so they rely on the handler answering
     * during dispatch.
     */
    private static Answer call(FlutterEngine engine, String method, Object args) {
        Answer answer = new Answer();
        engine.getDartExecutor().dispatchMethodCall(CHANNEL, new MethodCall(method, args), answer);
        return answer;
    }

    @Test
    public void dartOpensARouteByItsUrlWithItsArguments() throws Exception {
        startRoutes();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterEngine engine = RouteManager.getInstance().getEngine();

        Map<String, Object> args = new HashMap<>();
        args.put("url", "mtflutter://mtflutter.sankuai.com/mtf?mtf_page=task_detail&taskId=42");
        args.put("data", "from-list");
        args.put("requestCode", -1);
        // With a plain activity in front, openUrl starts a FlutterRouteBaseActivity carrying the
        // URL and the data extra.
        call(engine, "openUrl", args);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FlutterRouteBaseActivity.class.getName(), intent.getComponent().getClassName());
        FlutterRouteBaseActivity page =
                Robolectric.buildActivity(FlutterRouteBaseActivity.class, intent).setup().get();
        assertEquals("task_detail", page.getPageConfig().name);
        assertEquals("from-list", page.getPageConfig().extraData);

        // Dart asks for the page it shows and gets the route's arguments.
        Map<?, ?> pageInfo = (Map<?, ?>) call(engine, "retrievePage", page.getPageId()).success;
        assertEquals("task_detail", pageInfo.get("name"));
        // Query pairs other than mtf_page come back as string params, so taskId reads as the
        // string 42.
        assertEquals("42", ((Map<?, ?>) pageInfo.get("params")).get("taskId"));

        // The page hands its result back and closes.
        Map<String, Object> result = new HashMap<>();
        result.put("pageId", page.getPageId());
        result.put("code", Activity.RESULT_OK);
        result.put("data", "done");
        call(engine, "setResult", result);
        // setResult stores the code and data on the page, and closePage finishes it. The result
        // intent then holds the data under resultData.
        call(engine, "closePage", result);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("done", shadowOf(page).getResultIntent().getSerializableExtra("resultData"));

        // A route without a URL is refused.
        args.put("url", "");
        // An empty url is answered with error code -2 instead of a start.
        assertEquals("-2", call(engine, "openUrl", args).error);

        // The engine's start-up time went to the metric server, under the app id and device.
        String post = posts.poll(30, TimeUnit.SECONDS);
        assertNotNull(post);
        // The query carries the app id and uuid from AppRouteConfig. The body has a line that
        // starts with MTFEngineLoadTime and a tab.
        assertTrue(post, post.startsWith("/api/metric?p=12&v=1&unionId=device-1\n"));
        assertTrue(post, post.contains("\nMTFEngineLoadTime\t"));
    }

    @Test
    public void aRouteOpenedFromAFlutterPageIsPushedInsideItAndItsResultGoesBackToDart() throws Exception {
        startRoutes();
        FlutterEngine engine = RouteManager.getInstance().getEngine();
        // The front page is itself a Flutter route page, so openUrl pushes inside it instead of
        // starting an activity.
        Intent intent = FlutterRouteBaseActivity.withContainerUrl(
                "mtflutter://mtflutter.sankuai.com/mtf?mtf_page=home").build(RuntimeEnvironment.getApplication());
        FlutterRouteBaseActivity page =
                Robolectric.buildActivity(FlutterRouteBaseActivity.class, intent).setup().get();

        Map<String, Object> args = new HashMap<>();
        args.put("url", "mtflutter://mtflutter.sankuai.com/mtf?mtf_page=picker");
        args.put("requestCode", 3);
        Answer answer = call(engine, "openUrl", args);

        assertNull(shadowOf(page).getNextStartedActivity());
        // No Dart runs to show the route, so it ends at once with code 0.
        assertEquals(0, ((Map<?, ?>) answer.success).get("code"));
    }

    @Test
    public void aFragmentContainerShowsTheRouteInItsFlutterFragment() throws Exception {
        startRoutes();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Switching the container type to FRAGMENT_ACTIVITY sends the route to
        // FlutterRouteFragmentActivity. Its config reads name album and param n=2.
        new AppRouteConfig() {
            @Override public FlutterContainerType getContainerType() { return FlutterContainerType.FRAGMENT_ACTIVITY; }
        }.openContainer(home, "mtflutter://mtflutter.sankuai.com/mtf?mtf_page=album&n=2", null, -1);

        Intent intent = shadowOf(home).getNextStartedActivity();
        FlutterRouteFragmentActivity page =
                Robolectric.buildActivity(FlutterRouteFragmentActivity.class, intent).setup().get();
        assertEquals("album", page.getPageConfig().name);
        assertEquals("2", page.getPageConfig().params.get("n"));
        assertNotNull(page.getFlutterView());
    }

    @Test
    public void aFragmentContainerTurnedOnItsSideStillHandsItsResultToTheCaller() throws Exception {
        startRoutes();
        Application app = RuntimeEnvironment.getApplication();
        ContainerManager manager = RouteManager.getInstance().getContainerManager();
        List<Integer> results = new ArrayList<>();
        String url = "mtflutter://mtflutter.sankuai.com/mtf?mtf_page=album";
        // The callback waits under request code 7, the same code the page's intent carries.
        manager.openContainer(app, url, null, 7, (code, data) -> results.add(code));
        Intent intent = FlutterRouteFragmentActivity.withContainerUrl(url).requestCode(7).build(app);

        // recreate destroys and rebuilds the page as a configuration change does. That must not
        // hand a result back, so results stay empty.
        Robolectric.buildActivity(FlutterRouteFragmentActivity.class, intent).setup().recreate();
        assertTrue(results.isEmpty());

        // The page's result, as its caller's onActivityResult hands it on.
        manager.getResultManager().signalResult(7, Activity.RESULT_OK, null);
        // The waiter for 7 is still in place after the recreation and receives RESULT_OK.
        assertEquals(Activity.RESULT_OK, (int) results.get(0));
    }

    @Test
    public void aStackFilterThatIsNoPatternLetsTheExceptionBeReported() throws Exception {
        startRoutes();
        Field filter = DartExceptionMonitor.class.getDeclaredField("filterConfig");
        filter.setAccessible(true);
        // A stack filter of a lone [ is not a valid regular expression, yet reportException is
        // expected to answer without error.
        filter.set(DartExceptionMonitor.getInstance(), new JSONObject("{\"innocent_errors\":[{\"stack\":\"[\"}]}"));
        Map<String, Object> args = new HashMap<>();
        args.put("exception", "Bad state: no task");
        args.put("stack", "#0      TaskFilter.check (package:pai/task_filter.dart:1:1)");
        Answer answer = call(RouteManager.getInstance().getEngine(), "reportException", args);
        // The filter is reset before the assertion so that a failure cannot leave it on the shared
        // monitor singleton.
        filter.set(DartExceptionMonitor.getInstance(), new JSONObject());
        assertNull(answer.error);
    }

    @Test
    public void anEventPublishedToAllReachesASubscriberOfAllOnce() {
        Application app = RuntimeEnvironment.getApplication();
        List<Object> events = new ArrayList<>();
        // This messenger records each call's arguments where Dart would receive them.
        MethodChannel bridge = new MethodChannel(new BinaryMessenger() {
            @Override public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
                events.add(call.arguments);
            }
        }, CHANNEL);
        BroadcastHelper helper = new BroadcastHelper();
        // Null on both subscribe and send is the all case the test is about.
        helper.subscribeBroadcast(app, bridge, null, "task_submitted", new Answer());
        helper.sendBroadcast(app, null, "task_submitted", "42", new Answer());
        // Delivery runs through the main looper, so it is idled before counting; exactly one event
        // shows it arrived once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }
}
