/*
 * Robolectric tests of three map screens that each hold a MapView. SinglePoiMapActivity shows one
 * point passed as an extra. MultiPoiMapActivity loads nearby points from a local ApiServer and
 * opens a tapped point's task. LocationMapActivity hands back a picked location only when it lies
 * inside a given radius. points() reads what a map shows by collecting the TaskPoi objects
 * attached to its markers and skipping markers that carry anything else.
 */
package com.sankuai.meituan.pai.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.steps.PoiTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The POI maps on the map base (BaseMapActivity): one point, the points around, the location picker. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.poi.maps.start")
public class PoiMapsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map_view)).getMap();
    }

    private static List<TaskPoi> points(Activity activity) {
        List<TaskPoi> points = new ArrayList<TaskPoi>();
        // getMapScreenMarkers gives the markers within the map's current screen area, so only
        // points in view are counted.
        for (Marker marker : map(activity).getMapScreenMarkers()) {
            if (marker.getObject() instanceof TaskPoi) {
                points.add((TaskPoi) marker.getObject());
            }
        }
        return points;
    }

    @Test
    public void aPointsMapShowsThePointWithItsInfo() {
        AggregatePoi poi = new AggregatePoi();
        poi.setType(AggregatePoi.TYPE_POI);
        poi.setId(5001);
        poi.setPointName("Green Leaf Cafe");
        poi.setAddress("12 Garden Road");
        poi.setLatitude(31.230416);
        poi.setLongitude(121.473701);
        // The whole point travels as the poi extra, and its id, name, address and coordinates are
        // then read back from the screen.
        Intent intent = new Intent().putExtra("poi", poi);
        SinglePoiMapActivity screen = Robolectric.buildActivity(SinglePoiMapActivity.class, intent).setup().get();

        assertEquals("Green Leaf Cafe", screen.getTitle().toString());
        List<TaskPoi> shown = points(screen);
        assertEquals(1, shown.size());
        assertEquals(5001L, shown.get(0).getId());
        // The latitude must match to within 1E-6 degrees, about 0.1 m.
        assertEquals(31.230416, shown.get(0).getLatitudeValue(), 1E-6);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info_window).getVisibility());
        assertEquals("12 Garden Road", ((TextView) screen.findViewById(R.id.text_address)).getText().toString());
    }

    @Test
    public void theMapAroundLoadsThePointsAndOpensOnesTask() throws InterruptedException {
        MultiPoiMapActivity screen = Robolectric.buildActivity(MultiPoiMapActivity.class).setup().get();
        // Polls up to 1500 rounds, each advancing the looper 100 ms and sleeping 20 ms, until the
        // loaded points appear as markers.
        for (int i = 0; i < 1500 && points(screen).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(3, points(screen).size());

        // Calls onMarkerClick directly for the marker of point 5003, as a tap would, and skips
        // every other marker.
        for (Marker marker : map(screen).getMapScreenMarkers()) {
            if (marker.getObject() instanceof TaskPoi && ((TaskPoi) marker.getObject()).getId() == 5003L) {
                screen.onMarkerClick(marker);
            }
        }
        assertEquals("Blue Door Bakery", ((TextView) screen.findViewById(R.id.text_name)).getText().toString());
        screen.findViewById(R.id.info_window).performClick();
        // Clicking the info window starts PoiTypeActivity with the tapped TaskPoi as the extra_poi
        // parcelable.
        Intent task = shadowOf(screen).getNextStartedActivity();
        assertEquals(PoiTypeActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(5003L, ((TaskPoi) task.getParcelableExtra("extra_poi")).getId());
    }

    @Test
    public void thePickerHandsBackAPointInsideTheCircleOnly() {
        LatLng shop = new LatLng(31.230416, 121.473701);
        // The picker is centred on the shop with param_radius 50, and the 20 m and 200 m moves
        // below fall on either side of that radius.
        Intent intent = new Intent().putExtra("param_latlng", shop).putExtra("param_radius", 50f);
        LocationMapActivity picker = Robolectric.buildActivity(LocationMapActivity.class, intent).setup().get();
        // Runs the posted setup work before the toolbar and map are used.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = picker.getToolbar();

        // 200 m north: the picker warns and stays.
        map(picker).moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(31.232216, 121.473701), 18, 0, 0)));
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(picker.isFinishing());

        // 20 m north: handed back.
        LatLng near = new LatLng(31.230596, 121.473701);
        map(picker).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(near, 18, 0, 0)));
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(near, shadowOf(picker).getResultIntent().getParcelableExtra("param_latlng"));
    }
}
