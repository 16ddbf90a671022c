/*
 * Tests MsiRippleViewConverter against a map built by hand in setUp. Each converter is given the
 * map, a MapContext, the page's JSON and a SparseArray shared across calls that holds the ripples
 * by page id. convertJsonToMap adds a ripple, and removeRippleViews takes out the ids listed in
 * the JSON. The context counts successes and throws on any error, so each test also shows that no
 * call reported one.
 */
package com.meituan.msi.lib.map.view.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.lib.map.api.MapContext;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsiRippleViewConverterTest {

    private MTMap map;
    private int successes;
    private final MapContext context = new MapContext() {
        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void onSuccess(Object result) {
            successes++;
        }

        @Override
        public void onError(int code, String message) {
            throw new AssertionError(message);
        }

        @Override
        public void onEvent(Object data) {
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);
        MapSDKSharedPreferences.getInstance(app).setMapConfig("");
        // A MapView created with no saved state and laid out at 1080 by 1920 supplies the map that
        // the ripples go on.
        MapView mapView = new MapView(app);
        mapView.onCreate(null);
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1080, 1920);
        map = mapView.getMap();
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    public void aPagesRippleIsAddedOnceByItsIdAndRemovedByItsIds() {
        SparseArray<MsiRippleView> ripples = new SparseArray<>();
        new MsiRippleViewConverter(map, context,
                json("{\"id\":3,\"latitude\":39.9,\"longitude\":116.3,\"insideFillColor\":\"#2E385DFF\"}"), ripples)
                .convertJsonToMap();
        MsiRippleView ripple = ripples.get(3);
        assertNotNull(ripple);
        assertEquals(1, successes);

        // A second add under an existing id leaves the first ripple in place, ignores the new
        // place and answers no success.
        new MsiRippleViewConverter(map, context, json("{\"id\":3,\"latitude\":30.0,\"longitude\":120.0}"), ripples)
                .convertJsonToMap();
        assertSame(ripple, ripples.get(3));
        assertEquals(1, successes);

        // Removal answers one success per call: 1 + 1 = 2 here, and 3 after the repeat below, even
        // though id 3 is absent by then.
        new MsiRippleViewConverter(map, context, json("{\"ids\":[3]}"), ripples).removeRippleViews(context);
        assertNull(ripples.get(3));
        assertEquals(2, successes);

        // an id already removed is passed over
        new MsiRippleViewConverter(map, context, json("{\"ids\":[3]}"), ripples).removeRippleViews(context);
        assertEquals(3, successes);
    }

    @Test
    public void aRippleWithoutAPlaceIsNotAdded() {
        SparseArray<MsiRippleView> ripples = new SparseArray<>();
        // Without a longitude nothing is added and nothing is answered, neither a success nor an
        // error, since an error would fail the test.
        new MsiRippleViewConverter(map, context, json("{\"id\":4,\"latitude\":39.9}"), ripples).convertJsonToMap();
        assertNull(ripples.get(4));
        assertEquals(0, successes);
    }
}
