/*
 * Registers FlutterLxPlugin on a registrar whose messenger is a real DartExecutor, after
 * initialising Statistics for the test application. It then sends method calls the way the Dart
 * side would. Accepted clicks must end up in the statistics events file, which is read back as
 * text, and unknown methods get notImplemented. Calls with an empty channel, or with a bid that
 * does not start with b, throw out of the dispatch and write nothing.
 */
package com.sankuai.plugin.flutter_lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.meituan.android.common.statistics.Statistics;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.sankuai.plugin.flutter_lx") // Statistics is a process singleton
public class FlutterLxPluginTest {
    /**
     * The channel name the plugin is expected to register on, used for every dispatched call.
     */
    private static final String CHANNEL = "com.meituan.plugins/flutter_lx";

    /**
     * Keeps only the last reply; notImplemented is stored as the error code "notImplemented", so
     * both kinds of refusal are read the same way.
     */
    static class Answer implements MethodChannel.Result {
        Object success;
        String error;
        @Override public void success(Object result) { success = result; }
        @Override public void error(String code, String message, Object details) { error = code; }
        @Override public void notImplemented() { error = "notImplemented"; }
    }

    /**
     * Listener additions are accepted and dropped, since these calls never wait on activity
     * results or permissions.
     */
    static class Registrar implements PluginRegistry.Registrar {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DartExecutor messenger = new DartExecutor();
        @Override public Activity activity() { return activity; }
        @Override public BinaryMessenger messenger() { return messenger; }
        @Override public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener l) { return this; }
        @Override public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener l) { return this; }
    }

    private Registrar registrar;

    @Before
    public void setUp() {
        // Statistics is initialised before the plugin registers, in every test.
        Statistics.init(RuntimeEnvironment.getApplication());
        registrar = new Registrar();
        FlutterLxPlugin.register(registrar);
    }

    /**
     * Every call carries the same page key and a val map with poi_id 42; only method, cid, bid and
     * channel vary.
     */
    private Answer call(String method, String cid, String bid, String channel) {
        Map<String, Object> args = new HashMap<>();
        args.put("pageInfoKey", "page-1");
        args.put("cid", cid);
        args.put("bid", bid);
        args.put("channel", channel);
        Map<String, Object> val = new HashMap<>();
        val.put("poi_id", 42);
        args.put("val", val);
        Answer answer = new Answer();
        registrar.messenger.dispatchMethodCall(CHANNEL, new MethodCall(method, args), answer);
        return answer;
    }

    private String events() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "statistics/events");
        // A missing file reads as empty text, so the contains checks fail instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void aDartClickReachesTheStatisticsChannel() throws Exception {
        assertEquals("success", call("clickEvent", "c_home", "b_shoot", "pai").success);
        String events = events();
        // Passing events as the message prints the file's text when the check fails.
        assertTrue(events, events.contains("b_shoot") && events.contains("c_home") && events.contains("poi_id"));
        assertEquals("notImplemented", call("other", "c_home", "b_shoot", "pai").error);
    }

    @Test
    public void aClickWithoutAChannelOrWithAMalformedBidIsRefused() throws Exception {
        // An empty channel throws IllegalArgumentException out of the dispatch instead of being
        // answered with an error.
        try {
            call("clickEvent", "c_home", "b_shoot", "");
            fail("no channel");
        } catch (IllegalArgumentException expected) {
        }
        try {
            call("viewTrack", "c_home", "shoot", "pai");
            fail("a bid must start with b");
        } catch (RuntimeException expected) {
        }
        // The first refused call carried b_shoot, so finding no shoot at all shows that neither
        // refused call was written.
        assertFalse(events().contains("shoot"));
    }
}
