/*
 * Drives map views of a session through the plugin's factory and each view's method channel, with
 * Robolectric and the map SDK set up in setUp, then checks the state on the SDK map afterwards. A
 * test registers the plugin and asks the factory for a view with an id and session params. It then
 * calls the handler stored under "qcs_map_method_channel_" plus that id, so view 3 answers on
 * "qcs_map_method_channel_3". Camera moves, marker adds and marker changes are sent as nested
 * maps, and the marker icon tests compare the rendered bitmaps of two markers. tearDown disposes
 * the view the test made last.
 */
package com.meituan.qcs.qcsfluttermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.meituan.qcs.android.map.AbstractMapView;
import com.meituan.qcs.android.map.meituanadapter.mapsdk.MeituanMapImpl;
import com.meituan.qcs.android.map.model.CameraPosition;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Flutter map view of a session is a map of the provider the options name, on the map SDK; Dart
 * moves its camera through the view's method channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QcsFlutterMapSessionTest {

    /**
     * Handlers by channel name, as the messenger in setUp records them; each view id gets its own
     * method channel here.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /**
     * Answers in call order, with an error's message kept so that a failing assertion shows it.
     */
    private final List<String> answers = new ArrayList<>();
    private PluginRegistry.Registrar registrar;
    /**
     * Set by each test to the view it made, so tearDown can dispose it even when an assertion
     * fails.
     */
    private PlatformView view;
    private final MethodChannel.Result answer = new MethodChannel.Result() {
        @Override
        public void success(Object o) {
            answers.add("success");
        }

        @Override
        public void error(String code, String message, Object details) {
            answers.add("error " + message);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    };

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs before every test so each view the factory builds finds the map SDK already
        // initialised.
        MapsInitializer.initialize(activity.getApplication(), MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);
        MapSDKSharedPreferences.getInstance(activity).setMapConfig("");
        final BinaryMessenger messenger = new BinaryMessenger() {
            @Override
            public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
                handlers.put(channel, handler);
            }

            // Stream handlers are dropped; these tests only call method channels.
            @Override
            public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
            }
        };
        final PlatformViewRegistry registry = new PlatformViewRegistry();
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

    @After
    public void tearDown() {
        // Null when a test failed before it created a view; otherwise the view is released here.
        if (view != null) {
            view.dispose();
        }
    }

    /**
     * Builds the creation params the factory reads: a "sessionId" and an "options" map whose
     * "provider" picks the map implementation the tests later cast to.
     */
    private static Map<String, Object> sessionParams(String sessionId) {
        Map<String, Object> options = new HashMap<>();
        options.put("provider", AbstractMapView.MAP_TYPE_MEITUAN_ALT);
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("options", options);
        return params;
    }

    @Test
    public void aSessionsMapViewRunsOnTheMapSdkAndDartMovesItsCamera() {
        QcsFlutterMapPlugin.registerWith(registrar);
        view = QcsFlutterMapPlugin.getMapFactory().create(registrar.activity(), 3, sessionParams("ride-1"));
        AbstractMapView mapView = (AbstractMapView) view.getView();
        // The provider named in the options decides the implementation under the view; the other
        // tests rely on this cast to reach the SDK map.
        assertTrue(mapView.getMap() instanceof MeituanMapImpl);

        Map<String, Object> target = new HashMap<>();
        target.put("latitude", 39.91);
        target.put("longitude", 116.39);
        Map<String, Object> update = new HashMap<>();
        update.put("type", 8);
        update.put("target", target);
        update.put("zoom", 16.0);
        Map<String, Object> args = new HashMap<>();
        args.put("cameraUpdate", update);
        args.put("totalInvokeCount", 1);
        // The handler is called directly, so the answer is recorded before the call returns and
        // can be asserted at once.
        handlers.get("qcs_map_method_channel_3").onMethodCall(new MethodCall("camera#move", args), answer);

        // Exactly one answer, a success, so the move is neither refused nor answered twice.
        assertEquals("[success]", answers.toString());
        CameraPosition camera = mapView.getMap().getCameraPosition();
        assertEquals(39.91, camera.target.latitude, 1e-9);
        assertEquals(116.39, camera.target.longitude, 1e-9);
        // Zoom is compared with no tolerance: 16.0 sent as a double must arrive as exactly 16f.
        assertEquals(16f, camera.zoom, 0f);
    }

    @Test
    public void aMarkerAddedWithACalloutShowsItsCallout() {
        QcsFlutterMapPlugin.registerWith(registrar);
        view = QcsFlutterMapPlugin.getMapFactory().create(registrar.activity(), 3, sessionParams("ride-3"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A small real PNG, because the callout is sent as encoded image bytes under "data".
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, Object> callout = new HashMap<>();
        callout.put("data", png.toByteArray());
        Map<String, Object> position = new HashMap<>();
        position.put("latitude", 39.91);
        position.put("longitude", 116.39);
        Map<String, Object> marker = new HashMap<>();
        marker.put("id", "shop");
        marker.put("position", position);
        marker.put("isClickable", true);
        marker.put("markerCallout", callout);
        Map<String, Object> options = new HashMap<>();
        // Markers go in a list under "markersToAdd" inside "options"; the "id" key names the
        // marker for later changes.
        options.put("markersToAdd", Collections.<Object>singletonList(marker));
        Map<String, Object> args = new HashMap<>();
        args.put("options", options);
        args.put("totalInvokeCount", 1);

        handlers.get("qcs_map_method_channel_3").onMethodCall(new MethodCall("markers#update", args), answer);

        MTMap map = ((MeituanMapImpl) ((AbstractMapView) view.getView()).getMap()).getOriginalObj();
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        // A marker added with a "markerCallout" is expected to have its info window open at once,
        // without a tap.
        assertTrue(markers.get(0).isInfoWindowShown());
    }

    /**
     * Encodes a square filled with one colour as PNG bytes and wraps them under "byteData", the
     * key an icon map carries here.
     */
    private static Map<String, Object> png(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, Object> icon = new HashMap<>();
        icon.put("byteData", png.toByteArray());
        return icon;
    }

    /**
     * Every marker made here stands at the same position and has an icon expansion with its own
     * colour and horizontal anchor; the 40 by 40 red base icon is optional so that a change can
     * leave it out.
     */
    private static Map<String, Object> marker(String id, boolean withIcon, int expansionColor, double expansionU) {
        Map<String, Object> expansion = new HashMap<>();
        expansion.put("icon", png(8, expansionColor));
        expansion.put("anchorU", expansionU);
        expansion.put("anchorV", 0.0);
        Map<String, Object> position = new HashMap<>();
        position.put("latitude", 39.91);
        position.put("longitude", 116.39);
        Map<String, Object> marker = new HashMap<>();
        marker.put("id", id);
        marker.put("position", position);
        marker.put("iconExpansion", expansion);
        // The icon tests below expect a change without "icon" to keep the marker's current base
        // icon.
        if (withIcon) {
            marker.put("icon", png(40, Color.RED));
        }
        return marker;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMarkersChangedIconExpansionIsDrawnOverItsOwnIconAlone() {
        QcsFlutterMapPlugin.registerWith(registrar);
        view = QcsFlutterMapPlugin.getMapFactory().create(registrar.activity(), 3, sessionParams("ride-4"));
        Map<String, Object> options = new HashMap<>();
        // Both markers start with the red icon; "shop" carries a blue expansion at anchor 0 and
        // "twin" a green one at anchor 0.5.
        options.put("markersToAdd", Arrays.<Object>asList(marker("shop", true, Color.BLUE, 0.0), marker("twin", true, Color.GREEN, 0.5)));
        Map<String, Object> args = new HashMap<>();
        args.put("options", options);
        handlers.get("qcs_map_method_channel_3").onMethodCall(new MethodCall("markers#update", args), answer);

        // Clearing the same options map that args holds turns the next call into a change only,
        // with "markersToAdd" gone.
        options.clear();
        // The change sends no base icon and a green expansion at 0.5, exactly what "twin" has, so
        // "shop" can only match "twin" if the new expansion is drawn on the red icon alone rather
        // than over the old blue composite.
        options.put("markersToChange", Collections.<Object>singletonList(marker("shop", false, Color.GREEN, 0.5)));
        handlers.get("qcs_map_method_channel_3").onMethodCall(new MethodCall("markers#update", args), answer);
        // Idles the main looper so any drawing the update posted there is done before the icons
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Marker> markers = ((MTMap) ((MeituanMapImpl) ((AbstractMapView) view.getView()).getMap()).getOriginalObj()).getMarkers();
        // sameAs compares pixels, which native graphics mode makes real; the order getMarkers
        // returns does not matter because the comparison is symmetric.
        assertTrue(markers.get(0).getIcon().getBitmap().sameAs(markers.get(1).getIcon().getBitmap()));
    }

    /**
     * Adds a "message" text to the marker's expansion map in place and returns the same marker, so
     * it can wrap a marker(...) call.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> withMessage(Map<String, Object> marker) {
        ((Map<String, Object>) marker.get("iconExpansion")).put("message", "5 min");
        return marker;
    }

    /**
     * Adds "shop" and "twin", sends one change, and reports whether the two marker icons end up
     * pixel-equal; each caller picks a change that should make "shop" look like "twin".
     */
    private boolean changedMarkerLooksLikeItsTwin(String session, Map<String, Object> shop, Map<String, Object> twin, Map<String, Object> change) {
        QcsFlutterMapPlugin.registerWith(registrar);
        view = QcsFlutterMapPlugin.getMapFactory().create(registrar.activity(), 3, sessionParams(session));
        Map<String, Object> options = new HashMap<>();
        options.put("markersToAdd", Arrays.<Object>asList(shop, twin));
        Map<String, Object> args = new HashMap<>();
        args.put("options", options);
        handlers.get("qcs_map_method_channel_3").onMethodCall(new MethodCall("markers#update", args), answer);
        // The args map still holds this options map, so after the clear the second call carries
        // only the change.
        options.clear();
        options.put("markersToChange", Collections.<Object>singletonList(change));
        handlers.get("qcs_map_method_channel_3").onMethodCall(new MethodCall("markers#update", args), answer);
        shadowOf(Looper.getMainLooper()).idle();
        List<Marker> markers = ((MTMap) ((MeituanMapImpl) ((AbstractMapView) view.getView()).getMap()).getOriginalObj()).getMarkers();
        return markers.get(0).getIcon().getBitmap().sameAs(markers.get(1).getIcon().getBitmap());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anExpansionTextSentByAnUpdateIsDrawn() {
        // Both markers start alike except that "twin" has the "5 min" text; a change adding the
        // same text to "shop" must make them look alike.
        assertTrue(changedMarkerLooksLikeItsTwin("ride-6", marker("shop", true, Color.BLUE, 0.0),
                withMessage(marker("twin", true, Color.BLUE, 0.0)), withMessage(marker("shop", false, Color.BLUE, 0.0))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anExpansionMovedByAnUpdateIsDrawnAtItsNewAnchor() {
        // Only the expansion anchor differs, 0 against 0.5; moving the anchor of "shop" to 0.5
        // must redraw it there.
        assertTrue(changedMarkerLooksLikeItsTwin("ride-7", marker("shop", true, Color.BLUE, 0.0),
                marker("twin", true, Color.BLUE, 0.5), marker("shop", false, Color.BLUE, 0.5)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anExpansionIconSentByAnUpdateIsDrawn() {
        // The expansion of "shop" starts without an image, so its blue icon arrives only with the
        // change.
        Map<String, Object> shop = marker("shop", true, Color.BLUE, 0.0);
        ((Map<?, ?>) shop.get("iconExpansion")).remove("icon");
        assertTrue(changedMarkerLooksLikeItsTwin("ride-8", shop,
                marker("twin", true, Color.BLUE, 0.0), marker("shop", false, Color.BLUE, 0.0)));
    }

    @Test
    public void aMarkersChangedZIndexLayersItAndKeepsItOpaque() {
        QcsFlutterMapPlugin.registerWith(registrar);
        view = QcsFlutterMapPlugin.getMapFactory().create(registrar.activity(), 3, sessionParams("ride-5"));
        // This same map is changed and sent again below, so the change carries every field of the
        // add plus "zindex".
        Map<String, Object> marker = marker("shop", true, Color.BLUE, 0.0);
        Map<String, Object> options = new HashMap<>();
        options.put("markersToAdd", Collections.<Object>singletonList(marker));
        Map<String, Object> args = new HashMap<>();
        args.put("options", options);
        handlers.get("qcs_map_method_channel_3").onMethodCall(new MethodCall("markers#update", args), answer);

        marker.put("zindex", 2.0);
        options.clear();
        options.put("markersToChange", Collections.<Object>singletonList(marker));
        handlers.get("qcs_map_method_channel_3").onMethodCall(new MethodCall("markers#update", args), answer);

        Marker shown = ((MTMap) ((MeituanMapImpl) ((AbstractMapView) view.getView()).getMap()).getOriginalObj()).getMarkers().get(0);
        // A zindex of 2.0 sent as a double must land as exactly 2f, and the alpha must stay at 1.
        assertEquals(2f, shown.getZIndex(), 0f);
        assertEquals(1f, shown.getAlpha(), 0f);
    }

    @Test
    public void aSecondViewOfTheSessionShowsTheSameMap() {
        QcsFlutterMapPlugin.registerWith(registrar);
        QcsMapFactory factory = QcsFlutterMapPlugin.getMapFactory();
        view = factory.create(registrar.activity(), 3, sessionParams("ride-2"));
        // Same session id with a new view id, 4: the factory is expected to hand back the view it
        // made for "ride-2" rather than a new map.
        PlatformView again = factory.create(registrar.activity(), 4, sessionParams("ride-2"));

        assertSame(view.getView(), again.getView());
        // Even with the view shared, the new id gets its own method channel.
        assertTrue(handlers.containsKey("qcs_map_method_channel_4"));
    }
}
