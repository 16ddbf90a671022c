/*
 * Tests that the store-location screen centres its map on a box taking in the task's store, the
 * reference store and the user's current location. The user is set through RealTimeLocation before
 * the activity is built, and the two stores come in through createIntent.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.view.MTMapView;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The store's location screen shows the task's store, the reference store and the user on one map. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.steps")
public class NeighborPoiMapActivityTest {

    /**
     * Builds a TaskPoi from JSON, with its latitude and longitude given as integers.
     */
    private static TaskPoi poi(String name, int latitude, int longitude) {
        return new Gson().fromJson("{\"pointName\":\"" + name + "\",\"latitude\":" + latitude
                + ",\"longitude\":" + longitude + "}", TaskPoi.class);
    }

    @Test
    public void theMapTakesInTheStoreTheReferenceAndTheUser() {
        Location here = new Location("gps");
        here.setLatitude(39.91);
        here.setLongitude(116.44);
        here.setAccuracy(10);
        // Stored before the activity starts, so the screen finds the user's location when it
        // builds the map.
        RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).setLocation(here);

        NeighborPoiMapActivity activity = Robolectric.buildActivity(NeighborPoiMapActivity.class,
                NeighborPoiMapActivity.createIntent(RuntimeEnvironment.getApplication(),
                        poi("老街面馆", 39900000, 116400000), poi("长安大厦", 39920000, 116420000)))
                .setup().get();
        // Gives the map a second of main-looper time to apply its camera move.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals("指定门店位置", activity.getTitle().toString());
        MTMapView mapView = activity.findViewById(R.id.map_view);
        LatLng target = mapView.getMap().getCameraPosition().target;
        // The camera frames all three points: the user's longitude widens the box east to 116.44.
        assertEquals(116.42, target.longitude, 1e-6);
        assertEquals(39.91, target.latitude, 1e-3);
    }
}
