package com.sankuai.meituan.pai.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A single fix from the system's GPS, through the app's location utils: it arrives converted to
 * the maps' coordinates, and a provider that can't be asked ends in onException.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static class Result implements ILocationUtil.ILocationListener {
        Location location;
        Exception error;

        @Override
        public void onSuccess(Location location) {
            this.location = location;
        }

        @Override
        public void onException(Exception e) {
            this.error = e;
        }
    }

    @Test
    public void aGpsFixArrivesInMapCoordinates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Result result = new Result();
        LocationUtilFactory.createInstance(LocationUtilFactory.Type.GPS).requestSingleLocation(app, result, 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908);
        fix.setLongitude(116.397);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(result.location);
        GPS expected = GPSConverterUtils.transform(39.908, 116.397);
        assertEquals(expected.getLat(), result.location.getLatitude(), 1e-9);
        assertEquals(expected.getLon(), result.location.getLongitude(), 1e-9);
        assertTrue(Math.abs(result.location.getLatitude() - 39.908) > 1e-4);
    }

    @Test
    public void withoutAContextTheRequestEndsInAnException() {
        Result result = new Result();
        LocationUtilFactory.createInstance(LocationUtilFactory.Type.NETWORK).requestSingleLocation(null, result, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(result.error);
    }
}
