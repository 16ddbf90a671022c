/*
 * Checks how MSILocationLoader turns a location result into the MsiLocation, status and message
 * handed to a LocationCallback. The callback stores the last values it was given. Each test starts
 * loading, feeds results through notifyResult and reads back what arrived. fix builds a network
 * location whose extras carry a second pair of coordinates, so the coordinate type the page asks
 * for shows which pair is used.
 */
package com.meituan.msi.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.msi.api.location.MsiLocation;
import com.meituan.msi.provider.LocationLoaderConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSILocationLoaderTest {

    /**
     * Stays -1 until the callback first runs.
     */
    private int status = -1;
    private MsiLocation result;
    private String message;

    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onResult(int statusCode, MsiLocation location, String statusMessage) {
            status = statusCode;
            result = location;
            message = statusMessage;
        }
    };

    private static MtLocation fix() {
        Location location = new Location("network");
        location.setLatitude(39.9013);
        location.setLongitude(116.3075);
        Bundle extras = new Bundle();
        extras.putDouble("gpslat", 39.9000);
        extras.putDouble("gpslng", 116.3010);
        location.setExtras(extras);
        MtLocation mtLocation = new MtLocation(location);
        mtLocation.setStatusCode(0);
        return mtLocation;
    }

    @Test
    public void aFixIsGivenInTheCoordinatesThePageAsksFor() {
        LocationLoaderConfig config = new LocationLoaderConfig();
        config.token = "scene-token";
        config.businessId = "pai";
        MSILocationLoader loader = new MSILocationLoader();

        // With no location loader available, startLoading answers status 5 at once; the callback
        // still stays registered, as the notifyResult below reaches it.
        loader.startLoading(callback, "wgs84");
        assertEquals(5, status);
        assertEquals("locationLoader is null", message);

        // With wgs84 asked for, the coordinates come from the gpslat and gpslng extras, status 0
        // is reported as 200, and the config's token is copied.
        loader.notifyResult(0, fix(), null, config);
        assertEquals(200, result.statusCode);
        assertEquals(39.9000, result.latitude, 1e-9);
        assertEquals(116.3010, result.longitude, 1e-9);
        assertEquals("scene-token", result.token);

        loader.startLoading(callback, "gcj02");
        loader.notifyResult(0, fix(), null, config);
        // With gcj02 the Location's own latitude, 39.9013, is used instead.
        assertEquals(39.9013, result.latitude, 1e-9);
    }

    @Test
    public void aFailureIsNamedByItsStatusUnlessItCarriesAMessage() {
        MSILocationLoader loader = new MSILocationLoader();
        loader.startLoading(callback, "gcj02");
        // An empty message is replaced by the status's name, and a failure passes no location.
        loader.notifyResult(3, null, "", new LocationLoaderConfig());
        assertEquals(3, status);
        assertNull(result);
        assertEquals("STATUS_NETWORK_ERROR", message);
        loader.notifyResult(9, null, "auth denied", new LocationLoaderConfig());
        assertEquals("auth denied", message);

        // After stopLoading the callback no longer hears results, so status keeps the 9 from
        // before.
        loader.stopLoading();
        loader.notifyResult(4, null, "", new LocationLoaderConfig());
        assertEquals(9, status);
    }
}
