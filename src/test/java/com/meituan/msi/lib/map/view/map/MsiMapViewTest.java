/*
 * Drives an MsiMapView inside a Robolectric activity through the calls a page makes: loading the
 * map, adding, listing and removing markers, and moving the camera. Results come back through the
 * MapContext, which keeps onSuccess values in answers and onError calls in errors as code and
 * message. Each test can then check what the page would have been told. setUp initialises the map
 * SDK, creates the view and gives it a fixed 1080 by 1920 size before any test call.
 */
package com.meituan.msi.lib.map.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.lib.map.api.MapContext;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsiMapViewTest {

    private final List<Object> answers = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private Activity activity;
    /**
     * getContext reads the activity field when called, so it returns the activity that setUp
     * assigns after this object is built.
     */
    private final MapContext context = new MapContext() {
        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public void onSuccess(Object result) {
            answers.add(result);
        }

        @Override
        public void onError(int code, String message) {
            errors.add(code + " " + message);
        }

        @Override
        public void onEvent(Object data) {
        }
    };
    private MsiMapView view;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);
        MapSDKSharedPreferences.getInstance(app).setMapConfig("");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MsiMapView(context);
        view.onCreateView(false);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    public void aPagesMarkersGoOnTheMapUnderTheirIdsAndComeOff() {
        final List<String> events = new ArrayList<>();
        view.setListener(new OnEventListener() {
            @Override
            public void notifyServiceSubscribeUIEventHandler(String event, JsonObject data) {
                events.add(event + " " + data);
            }
        });
        // The 1 passed here comes back as mapId in the map.bindloaded event, which the listener
        // records as event name and data joined by a space.
        view.updateMapParams(view, context, json("{\"scale\":15}"), 1, false, 0);
        assertTrue(events.contains("map.bindloaded {\"mapId\":1}"));
        assertTrue(view.isMapLoaded());
        view.addMarkers(view, json("{\"markers\":[{\"id\":7,\"latitude\":39.9,\"longitude\":116.3,"
                + "\"callout\":{\"content\":\"shop\",\"display\":\"BYCLICK\"}}]}"), context);

        // Markers are kept under the id the page gave them; the map marker holds the page's JSON
        // for it, id included, and the entry keeps the callout's display value.
        Marker marker = view.getMarkers().get(7).getMarker();
        assertEquals(new LatLng(39.9, 116.3), marker.getPosition());
        assertEquals(7, ((JsonObject) marker.getObject()).get("id").getAsInt());
        assertEquals("BYCLICK", view.getMarkers().get(7).infoWindowDisplay);

        answers.clear();
        // Answers through onSuccess with a JsonObject whose markers array lists the one marker on
        // the map.
        view.getAllOverlay(view, context);
        JsonObject overlays = (JsonObject) answers.get(0);
        assertEquals(1, overlays.getAsJsonArray("markers").size());

        // Removal takes an array of ids; afterwards id 7 has no entry, and no call so far has
        // reported an error.
        view.removeMapMarkers(view, json("{\"markers\":[7]}"), context);
        assertNull(view.getMarkers().get(7));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aCameraWithoutAValidPlaceOrOnADestroyedMapIsRefused() {
        // Longitude is missing, so the call fails with code 1201; the message is compared exactly
        // as the view writes it.
        view.setCamera(view, context, json("{\"latitude\":39.9}"));
        assertEquals("1201 Invalid Latitude or Longtitude", errors.get(0));

        // A valid place adds no error and moves the camera target to that place.
        view.setCamera(view, context, json("{\"latitude\":31.2,\"longitude\":121.5,\"scale\":12}"));
        assertEquals(1, errors.size());
        LatLng target = view.getMtMap().getCameraPosition().target;
        assertEquals(31.2, target.latitude, 1e-6);
        assertEquals(121.5, target.longitude, 1e-6);

        // an animated move is answered once, when it ends
        answers.clear();
        view.setCamera(view, context, json("{\"latitude\":30.0,\"longitude\":120.0,\"animate\":true}"));
        assertEquals(1, answers.size());

        // Destroying the inner map view marks the MsiMapView destroyed, after which setCamera is
        // refused with the same 1201 code and its own message.
        view.getMapView().onDestroy();
        assertTrue(view.isDestroy());
        view.setCamera(view, context, json("{\"latitude\":31.2,\"longitude\":121.5}"));
        assertEquals("1201 mapView is destroyed", errors.get(1));
        assertFalse(errors.size() > 2);
    }
}
