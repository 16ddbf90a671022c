/*
 * Checks, under Robolectric, that registering the plugin puts its map view factory in the platform
 * view registry under a fixed view type and installs a handler on the log channel. It also checks
 * that the factory refuses to make a view without creation params or without a session id. Each
 * test registers the plugin again against the registrar built in setUp. That registrar's messenger
 * only records each method call handler by channel name, so a test can fetch a channel's handler
 * and call it directly, as the engine would.
 */
package com.meituan.qcs.qcsfluttermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flutter map plugin registers its view factory and its report channel with the engine; a map
 * view is made only for a session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class QcsFlutterMapPluginTest {

    /**
     * Filled by the messenger in setUp as the plugin registers its channels; a later registration
     * under the same channel name replaces the earlier handler.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /**
     * A real registry, so the test can look up which factory was registered for a view type.
     */
    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    private PluginRegistry.Registrar registrar;

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BinaryMessenger messenger = new BinaryMessenger() {
            @Override
            public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
                handlers.put(channel, handler);
            }
        };
        // Only the members the plugin needs are implemented; the two listener hooks return the
        // registrar itself and keep nothing.
        registrar = new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return registry;
            }

            @Override
            public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                return this;
            }

            @Override
            public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                return this;
            }
        };
    }

    @Test
    public void registersItsViewFactoryAndAnswersLogReports() {
        QcsFlutterMapPlugin.registerWith(registrar);

        // assertSame means the registry must hold the very factory instance the plugin exposes,
        // not merely an equal one.
        assertSame(QcsFlutterMapPlugin.getMapFactory(), registry.getFactory("qcs.meituan.com/map_view"));
        MethodChannel.MethodCallHandler log = handlers.get("qcs_log_channel");
        assertNotNull(log);
        Map<String, Object> report = new HashMap<>();
        report.put("version", 1);
        final List<String> answers = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                answers.add("success");
            }

            @Override
            public void error(String code, String message, Object details) {
                answers.add("error");
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        };
        // The answer to the "logReport" call is recorded but not checked on its own; only the
        // count and the second answer are asserted.
        log.onMethodCall(new MethodCall("logReport", report), result);
        // A method name other than "logReport" is expected to be answered with success too, as the
        // check on the second answer shows.
        log.onMethodCall(new MethodCall("other", null), result);
        assertEquals(2, answers.size());
        assertEquals("success", answers.get(1));
    }

    @Test
    public void aViewWithoutParamsOrSessionIsRefused() {
        QcsFlutterMapPlugin.registerWith(registrar);
        QcsMapFactory factory = QcsFlutterMapPlugin.getMapFactory();
        try {
            // Null creation params must throw before any session id is read, and the expected
            // messages must match exactly, trailing space included.
            factory.create(registrar.activity(), 1, null);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("mMapParams is null ", expected.getMessage());
        }
        try {
            // An empty map passes the params check but has no "sessionId" key, so the second
            // message is expected instead.
            factory.create(registrar.activity(), 1, new HashMap<String, Object>());
            fail();
        } catch (RuntimeException expected) {
            assertEquals("sessionId is null ", expected.getMessage());
        }
    }
}
