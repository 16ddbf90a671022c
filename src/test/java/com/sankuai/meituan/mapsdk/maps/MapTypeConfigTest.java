/*
 * Checks how MapView.setMapType settles on an engine once a server command is stored in the
 * preferences. A fresh MapView is built for each test on top of a TENCENT initialization with an
 * empty config. Each test then writes a config JSON string and asks for another type. The test
 * expects either the engine the command dictates or an exception when no engine can serve the
 * request.
 */
package com.sankuai.meituan.mapsdk.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The stored server config decides which engine a map type gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class MapTypeConfigTest {

    /**
     * A new view for each test; setMapType is called on it repeatedly within one test.
     */
    private MapView mapView;
    /**
     * The same preferences instance the view consults, so writing a config here affects the next
     * setMapType call.
     */
    private MapSDKSharedPreferences preferences;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);
        preferences = MapSDKSharedPreferences.getInstance(app);
        // Emptied before the view is built, so the view's first engine comes from the initialized
        // type alone.
        preferences.setMapConfig("");
        mapView = new MapView(app);
    }

    @Test
    public void aCommandForThisDeviceOrAllGaodeMapsPicksTheEngine() {
        // The uuids list names the same uuid passed to initialize above, so the command applies to
        // this device; a request for BAIDU then still yields TENCENT.
        preferences.setMapConfig("{\"adapter\":{\"uuids\":[\"device-uuid\"],\"command\":{\"intent\":1,\"mapType\":1}}}");
        mapView.setMapType(MapsInitializer.MAP_TYPE_BAIDU);
        assertEquals(MapsInitializer.MAP_TYPE_TENCENT, mapView.getMapAdapter().getMapType());

        // Here the uuids list does not name this device, yet with intent 11 a GAODE request also
        // ends as TENCENT, so this command applies beyond the listed uuids.
        preferences.setMapConfig("{\"adapter\":{\"uuids\":[\"other\"],\"command\":{\"intent\":11}}}");
        mapView.setMapType(MapsInitializer.MAP_TYPE_GAODE);
        assertEquals(MapsInitializer.MAP_TYPE_TENCENT, mapView.getMapAdapter().getMapType());
    }

    @Test
    public void anEngineThatIsNotThereOrAnUnknownTypeIsRefused() {
        try {
            // With the config empty, a GAODE request is expected to fail with
            // IllegalArgumentException and exactly this message.
            mapView.setMapType(MapsInitializer.MAP_TYPE_GAODE);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("please check target module exist", expected.getMessage());
        }
        try {
            // An unknown type number fails with IllegalStateException instead, so callers can tell
            // the two failures apart by exception type.
            mapView.setMapType(7);
            fail();
        } catch (IllegalStateException expected) {
            // no engine has type 7
        }
    }
}
