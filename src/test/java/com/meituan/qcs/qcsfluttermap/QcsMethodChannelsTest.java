/*
 * Tests the map channels on their own. A QcsMap made with java.lang.reflect.Proxy records what the
 * channels set on it, a lifecycle records show(), and the messenger records handlers, stream
 * handlers and the calls sent to Dart. setUp builds QcsMethodChannels on these and calls init with
 * view id 7, so every handler and stream sits under a name ending in 7. The tests drive the
 * handlers as Dart would and the listeners set on the map as the map would. They then check what
 * reaches the map, what is answered and what is sent to Dart.
 */
package com.meituan.qcs.qcsfluttermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.meituan.qcs.android.map.interfaces.MapGestureListener;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.CameraPosition;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.qcsfluttermap.base.IViewLifecycle;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map's channels hand Dart's calls to the controller of each method name, and send the camera's
 * moves to Dart as start, change and finish events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class QcsMethodChannelsTest {

    /**
     * Handlers by channel name; init registers the method channel of view 7 here.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /**
     * Stream handlers by channel name; the event channel that carries camera events is stored
     * here.
     */
    private final Map<String, EventChannel.StreamHandler> streams = new HashMap<>();
    /** What the channels set on the map, by method; the map's engine is not part of this test. */
    private final Map<String, Object> mapCalls = new HashMap<>();
    /**
     * Answers and lifecycle calls share one list, so the order between them can be checked.
     */
    private final List<String> answers = new ArrayList<>();
    /** The calls sent to Dart, as "channel method". */
    private final List<String> sent = new ArrayList<>();
    /** The arguments of the calls sent to Dart, in the same order. */
    private final List<Object> sentArguments = new ArrayList<>();
    private PluginRegistry.Registrar registrar;
    private QcsMethodChannels channels;

    private final MethodChannel.Result result = new MethodChannel.Result() {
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

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BinaryMessenger messenger = new BinaryMessenger() {
            @Override
            public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
                handlers.put(channel, handler);
            }

            @Override
            public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
                streams.put(channel, handler);
            }

            // Calls the channels send to Dart are recorded here; the callback is never invoked, so
            // no reply comes back.
            @Override
            public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
                sent.add(channel + " " + call.method);
                sentArguments.add(call.arguments);
            }
        };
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
            public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                return this;
            }

            @Override
            public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                return this;
            }
        };
        // Each call on the map keeps its first argument, or null when it has none, under the
        // method's name; a later call of the same name replaces the value, which is how a cleared
        // listener shows up.
        QcsMap map = (QcsMap) Proxy.newProxyInstance(QcsMap.class.getClassLoader(), new Class[]{QcsMap.class},
                (proxy, method, args) -> {
                    mapCalls.put(method.getName(), args == null ? null : args[0]);
                    // A float return needs a non-null value, since null cannot be unboxed to a
                    // primitive; every other method gets null.
                    return method.getReturnType() == float.class ? 0f : null;
                });
        // show() writes to answers, so the test can see where it happens among the answers to the
        // calls.
        IViewLifecycle lifecycle = new IViewLifecycle() {
            @Override
            public void show() {
                answers.add("show");
            }

            @Override
            public void hide(boolean isDestroyFully) {
            }

            @Override
            public void destroy(boolean isDestroyFully) {
            }
        };
        channels = new QcsMethodChannels(activity, lifecycle, map);
        Map<String, Object> params = new HashMap<>();
        params.put("options", new HashMap<String, Object>());
        // init registers the channels under id 7 and sets the listeners on the map that the tests
        // read back from mapCalls.
        channels.init(registrar, 7, params);
    }

    @Test
    public void callsGoToTheControllerOfTheirName() {
        MethodChannel.MethodCallHandler handler = handlers.get("qcs_map_method_channel_7");
        Map<String, Object> update = new HashMap<>();
        update.put("type", 2);
        update.put("zoom", 15.0);
        Map<String, Object> args = new HashMap<>();
        args.put("cameraUpdate", update);

        handler.onMethodCall(new MethodCall("camera#move", args), result);
        // map#onShow is expected to call the lifecycle's show() first and then answer success, as
        // the order in answers shows.
        handler.onMethodCall(new MethodCall("map#onShow", null), result);
        // An unknown method name is answered with notImplemented.
        handler.onMethodCall(new MethodCall("map#unknown", null), result);

        assertNotNull(mapCalls.get("moveCamera"));
        assertEquals("[success, show, success, notImplemented]", answers.toString());

        // After dispose the camera listener must have been set back to null: the key is present
        // but its value is null.
        channels.dispose();
        assertTrue(mapCalls.containsKey("setOnCameraChangeListener"));
        assertNull(mapCalls.get("setOnCameraChangeListener"));
        answers.clear();
        // The handler kept from before dispose still answers camera#move with success.
        handler.onMethodCall(new MethodCall("camera#move", args), result);
        assertEquals("[success]", answers.toString());
    }

    @Test
    public void cameraMovesAreSentAsStartChangeAndFinish() throws Exception {
        // The listener init set on the map; calling it plays the part of the map reporting camera
        // moves.
        QcsMap.OnCameraChangeListener listener = (QcsMap.OnCameraChangeListener) mapCalls.get("setOnCameraChangeListener");
        final List<String> events = new ArrayList<>();
        // Listening opens the event stream; each event is a JSON string with "method" and
        // "arguments".
        streams.get("qcs_map_event_channel_7").onListen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add((String) event);
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void endOfStream() {
            }
        });
        CameraPosition position = new CameraPosition(new LatLng(39.9, 116.4), 15, 0, 0);

        // The first change of a move is expected to send a start event and then a change event, a
        // second change only a change, finish a finish, and the next change a new start.
        listener.onCameraChange(position);
        listener.onCameraChange(position);
        listener.onCameraChangeFinish(position);
        listener.onCameraChange(position);

        List<String> methods = new ArrayList<>();
        for (String event : events) {
            methods.add(new JSONObject(event).getString("method"));
        }
        assertEquals("[camera#onCameraChangeStart, camera#onCameraChange, camera#onCameraChange, "
                + "camera#onCameraChangeFinish, camera#onCameraChangeStart, camera#onCameraChange]", methods.toString());
        // Event 1 is the first change event, whose arguments carry the camera target as latitude
        // and longitude.
        JSONObject target = new JSONObject(events.get(1)).getJSONObject("arguments").getJSONObject("target");
        assertEquals(39.9, target.getDouble("latitude"), 1e-9);
    }

    @Test
    public void aDragAfterTheViewIsMadeAgainGoesToTheNewChannel() {
        // update points the channels at view id 8 with the same map, so the gesture listener added
        // at init must now report on channel 8 and not on channel 7.
        channels.update(registrar, 8);
        ((MapGestureListener) mapCalls.get("addMapGestureListener")).onDown(0, 0);

        // A single sent call shows that onDown reports once, and only on the new channel.
        assertEquals("[qcs_map_method_channel_8 map#onMapMovedByUser]", sent.toString());
    }

    @Test
    public void aDragIsReportedAsMovingAtTheTouchAndAsEndedWhenTheMapSettles() {
        MapGestureListener gestures = (MapGestureListener) mapCalls.get("addMapGestureListener");
        // Expected: onDown sends isMovedEnd false, onScroll and onUp send nothing, and onMapStable
        // sends isMovedEnd true; only the arguments are compared.
        gestures.onDown(0, 0);
        gestures.onScroll(0, 0);
        gestures.onUp(0, 0);
        gestures.onMapStable();

        assertEquals("[{isMovedEnd=false}, {isMovedEnd=true}]", sentArguments.toString());
    }
}
