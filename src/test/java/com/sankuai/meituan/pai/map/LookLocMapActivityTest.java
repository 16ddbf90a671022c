/*
 * Tests LookLocMapActivity, which receives a target Location and a title as intent extras. The
 * device position comes from the RealTimeLocation singleton, and the tests read it first and
 * offset the target from it, so the checks hold wherever that position is. The tests cover the
 * device marker, camera centring after a delayed post, the locate button, and the UI settings on
 * both the MTMap wrapper and the Tencent MapView beneath it. The last test pins the mapping from
 * distance to zoom level at its boundaries.
 */
package com.sankuai.meituan.pai.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.tencent.tencentmap.mapsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The location map: the device and the target as markers, the camera between them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.map.start")
public class LookLocMapActivityTest {

    /**
     * Only latitude and longitude are set on the target; the provider name is left empty.
     */
    private static LookLocMapActivity open(double lat, double lng) {
        Location target = new Location("");
        target.setLatitude(lat);
        target.setLongitude(lng);
        Intent intent = new Intent().putExtra(LookLocMapActivity.EXTRA_LOCATION, target)
                .putExtra(LookLocMapActivity.EXTRA_TITLE, "Green Leaf Cafe");
        return Robolectric.buildActivity(LookLocMapActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTargetBesideTheDevice() {
        Location device = RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).getLocation();
        // The target sits 0.002 north and 0.004 east of the device, so the midpoint checked below
        // is +0.001 and +0.002.
        double lat = device.getLatitude() + 0.002, lng = device.getLongitude() + 0.004;
        LookLocMapActivity activity = open(lat, lng);
        assertEquals("Green Leaf Cafe", ((TextView) activity.findViewById(R.id.loc_title)).getText().toString());

        MTMap map = activity.mapView.getMap();
        // The location marker is placed on the device's own position, not on the target.
        LatLng here = activity.locationMarker.getPosition();
        assertEquals(device.getLatitude(), here.latitude, 1e-9);
        assertEquals(device.getLongitude(), here.longitude, 1e-9);

        // the camera move is applied after the handler's delay, halfway between the two
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LatLng centre = map.getCameraPosition().target;
        assertEquals(device.getLatitude() + 0.001, centre.latitude, 1e-5);
        assertEquals(device.getLongitude() + 0.002, centre.longitude, 1e-5);
    }

    @Test
    public void locateCentresOnTheDevice() {
        Location device = RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).getLocation();
        // The target is 0.01 north, so the camera centring exactly on the device shows the locate
        // button overrode the midpoint.
        LookLocMapActivity activity = open(device.getLatitude() + 0.01, device.getLongitude());
        activity.findViewById(R.id.map_loc_iv).performClick();
        // The locate move is also posted with a delay, so the looper is advanced 300 ms before
        // reading the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LatLng centre = activity.mapView.getMap().getCameraPosition().target;
        assertEquals(device.getLatitude(), centre.latitude, 1e-6);
        assertEquals(device.getLongitude(), centre.longitude, 1e-6);
    }

    @Test
    public void placingTheLogoLeavesTheZoomControlsInTheirCorner() {
        // Moving the logo to the bottom left must not move the zoom controls away from the bottom
        // left.
        UiSettings settings = open(30, 120).mapView.getMap().getUiSettings();
        assertEquals(UiSettings.LOGO_LEFT_BOTTOM, settings.getLogoPosition());
        assertEquals(UiSettings.POSITION_BOTTOM_LEFT, settings.getZoomPosition());
    }

    @Test
    public void openingTheMapKeepsPinchZoomAndStopsRotatingAndTilting() {
        // Child 0 of the wrapper view is the Tencent MapView, so these settings are read straight
        // from the engine.
        MapView engine = (MapView) open(30, 120).mapView.getChildAt(0);
        com.tencent.tencentmap.mapsdk.maps.UiSettings settings = engine.getMap().getUiSettings();
        assertTrue(settings.isZoomGesturesEnabled());
        assertFalse(settings.isRotateGesturesEnabled());
        assertFalse(settings.isTiltGesturesEnabled());
        assertTrue(settings.isScaleViewEnabled());
    }

    @Test
    public void overlookingReportsTheTiltGestures() {
        UiSettings settings = open(30, 120).mapView.getMap().getUiSettings();
        // The overlooking getter reports the tilt-gesture setting made just before it.
        settings.setTiltGesturesEnabled(true);
        assertTrue(settings.isOverlookingGesturesEnabled());
    }

    @Test
    public void zoomFollowsTheDistance() {
        LookLocMapActivity activity = open(30, 120);
        // The level drops from 16 to 15 between 247 and 248, with 3000 giving 12, 32432 giving 10
        // and 40000 giving 9; a negative distance also gives 9.
        assertEquals(16f, activity.zoomLevelForDistance(247), 0f);
        assertEquals(15f, activity.zoomLevelForDistance(248), 0f);
        assertEquals(12f, activity.zoomLevelForDistance(3000), 0f);
        assertEquals(10f, activity.zoomLevelForDistance(32432), 0f);
        assertEquals(9f, activity.zoomLevelForDistance(40000), 0f);
        assertEquals(9f, activity.zoomLevelForDistance(-1), 0f);
    }
}
