/*
 * Registers FlutterCatPlugin or FlutterMetricsPlugin on a registrar backed by a real DartExecutor
 * and sends Dart-style method calls through it. For the crash and metric calls, system properties
 * point the upload URLs at a local HTTP server. That server queues each POST as its path and
 * decoded body, so the test can wait for an upload and inspect it. The metrics test instead
 * watches the Metrics singleton through an interceptor that records each new event. Unknown
 * methods on either channel must be answered with notImplemented.
 */
package com.sankuai.plugin.fluttercat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.interceptor.MetricsInterceptor;
import com.meituan.metrics.model.AbstractEvent;
import com.sankuai.plugin.fluttermetricsplugin.FlutterMetricsPlugin;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.sankuai.plugin.fluttercat") // a sandbox of its own: Metrics is a process singleton
public class FlutterCatPluginTest {

    /**
     * Keeps only the last reply, with notImplemented folded into the error field.
     */
    static class Answer implements MethodChannel.Result {
        Object success;
        String error;
        @Override public void success(Object result) { success = result; }
        @Override public void error(String code, String message, Object details) { error = code; }
        @Override public void notImplemented() { error = "notImplemented"; }
    }

    /** What the engine hands a plugin when it registers it. */
    static class Registrar implements PluginRegistry.Registrar {
        /**
         * Each Registrar builds its own fully set-up activity, so every test gets a fresh one.
         */
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DartExecutor messenger = new DartExecutor();
        @Override public Activity activity() { return activity; }
        @Override public BinaryMessenger messenger() { return messenger; }
        @Override public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener l) { return this; }
        @Override public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener l) { return this; }
    }

    private HttpServer server;
    /**
     * One string per upload, in the order the server handled them; poll lets a test wait for the
     * next one.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 on loopback lets the system pick a free port, which is read back below to build
        // the URLs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            // The body is URL-decoded so form fields can be matched as plain text, for example
            // content=NoSuchMethodError: foo.
            posts.add(exchange.getRequestURI().getPath() + "\n" + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String host = "http://localhost:" + server.getAddress().getPort();
        // Set after the port is known and before any plugin is registered; tearDown clears them so
        // no other test uploads here.
        System.setProperty("cat.crash.url", host + "/crashlog");
        System.setProperty("cat.metric.url", host + "/api/metric");
    }

    @After
    public void tearDown() {
        System.clearProperty("cat.crash.url");
        System.clearProperty("cat.metric.url");
        server.stop(0);
    }

    private static Answer call(DartExecutor dart, String channel, String method, Map<String, Object> args) {
        Answer answer = new Answer();
        dart.dispatchMethodCall(channel, new MethodCall(method, args), answer);
        return answer;
    }

    @Test
    public void aDartErrorAndCustomMetricsReachCat() throws Exception {
        Registrar registrar = new Registrar();
        FlutterCatPlugin.register(registrar);

        Map<String, Object> error = new HashMap<>();
        error.put("appId", "12");
        error.put("crashInfo", "NoSuchMethodError: foo");
        assertEquals("success", call(registrar.messenger, "com.meituan.plugins/flutter_cat", "reportException", error).success);
        // Waits up to 30 seconds for the upload; null means none came, which assertNotNull
        // reports.
        String log = posts.poll(30, TimeUnit.SECONDS);
        assertNotNull(log);
        assertTrue(log, log.startsWith("/crashlog\n"));
        // The Dart error fields come through renamed: appId as p and crashInfo as content, with
        // the category Dart-Error.
        assertTrue(log, log.contains("category=Dart-Error") && log.contains("content=NoSuchMethodError: foo") && log.contains("p=12"));

        Map<String, Object> custom = new HashMap<>();
        // Metric values are a map from metric name to samples; page_fps has two here.
        HashMap<String, List<Double>> values = new HashMap<>();
        values.put("page_fps", Arrays.asList(58.0, 60.0));
        custom.put("values", values);
        assertEquals("success", call(registrar.messenger, "com.meituan.plugins/flutter_cat", "reportCustom", custom).success);
        String metric = posts.poll(30, TimeUnit.SECONDS);
        assertNotNull(metric);
        // Only the path prefix and the metric name are checked, not the sample values.
        assertTrue(metric, metric.startsWith("/api/metric") && metric.contains("page_fps"));

        assertEquals("notImplemented", call(registrar.messenger, "com.meituan.plugins/flutter_cat", "other", custom).error);
    }

    @Test
    public void theMetricsPluginReportsADartSpeedTaskAndRefusesUnknownCalls() {
        // The anonymous MetricsConfig overrides only the uuid and the token.
        Metrics.getInstance().init(RuntimeEnvironment.getApplication(), new MetricsConfig() {
            public String getUuid() { return "uuid-1"; }
            public String getToken() { return "token-1"; }
        });
        final List<String> recorded = new CopyOnWriteArrayList<>();
        // Records each new event as its type and name; for this task that is task_list/loaded,
        // with the taskID as the type and the step as the name.
        Metrics.getInstance().getEventReporter().addInterceptor(new MetricsInterceptor() {
            public void onNewEvent(AbstractEvent event) { recorded.add(event.getEventType() + "/" + event.getEventName()); }
            public void onReportEvent(AbstractEvent event) { }
        });
        Registrar registrar = new Registrar();
        FlutterMetricsPlugin.register(registrar);
        String channel = "com.meituan.plugins/metrics";
        Map<String, Object> task = new HashMap<>();
        task.put("taskID", "task_list");
        task.put("step", "loaded");
        // The same map serves all three calls, in the order create, record step, report, and each
        // must answer success.
        assertEquals("success", call(registrar.messenger, channel, "createNewTask", task).success);
        assertEquals("success", call(registrar.messenger, channel, "recordStep", task).success);
        assertEquals("success", call(registrar.messenger, channel, "reportTask", task).success);
        // Checked right after reportTask with no wait, so the event must already be recorded when
        // the calls return.
        assertTrue(recorded.toString(), recorded.contains("task_list/loaded"));
        assertEquals("notImplemented", call(registrar.messenger, channel, "nothing", task).error);
    }
}
