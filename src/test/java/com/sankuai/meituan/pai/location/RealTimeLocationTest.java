/*
 * Tests RealTimeLocation in the started program, with each test building its own instance. They
 * cover a timed session that keeps the last fix within its accuracy, the last fix surviving into a
 * new instance, a Wi-Fi fix resolved to a city through a local ApiServer, the city id staying with
 * the latest fix that carried one, and the accuracy a fix arrives with.
 */
package com.sankuai.meituan.pai.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.MtLocationManager;
import com.sankuai.meituan.pai.apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The app's own location in the started program (see PaiApplicationTest). Each test builds its own
 * instance: the process-wide one would keep the application of an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealTimeLocationTest {

    /**
     * The application of this test's sandbox, handed to every RealTimeLocation built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Location fix(double lat, double lng, float accuracy) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void aTimedSessionReturnsTheLastFixWithinItsAccuracy() {
        RealTimeLocation location = new RealTimeLocation(context);
        // Opens a session with 30; the two fixes below are 10 m and 45 m accurate.
        location.startLocationTimer(30);
        Location good = fix(31.23, 121.47, 10);
        location.setLocation(good);
        location.setLocation(fix(31.24, 121.48, 45));

        // stopLocationTimer returns the 10 m fix, not the later 45 m one.
        assertSame(good, location.stopLocationTimer());
    }

    @Test
    public void theLastFixIsKeptForTheNextStart() {
        // Written through one instance and read through another, so the fix is stored beyond the
        // instance that received it.
        new RealTimeLocation(context).setLocation(fix(39.9, 116.4, 20));

        Location read = new RealTimeLocation(context).getLocation();
        assertEquals(39.9, read.getLatitude(), 1e-9);
        assertEquals(116.4, read.getLongitude(), 1e-9);
    }

    /** The location server (the API server stand-in) places the Wi-Fi around in a city of its data set. */
    @Test
    public void aFixInACityOfTheDataSetGivesItsIdAndName() throws Exception {
        ApiServer server = ApiServer.start();
        // The trailing slash is needed because the location service's paths are appended to this
        // base. The property is cleared in finally so other tests do not reach this server.
        System.setProperty("locate.base.url", server.baseUrl() + "/");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(true);
            // One scanned access point at -50 dBm on 2412 MHz gives the location service Wi-Fi
            // data to send.
            shadowOf(wifi).setScanResults(Collections.singletonList(
                    ShadowScanResult.newInstance("Cafe", "0a:1b:2c:3d:4e:5f", "", -50, 2412)));
            // a new process: the location manager and its modules are made for this location's service
            ReflectionHelpers.setStaticField(MtLocationManager.class, "instance", null);
            // Both static fields are cleared, so the location manager and its modules are created
            // afresh for this test's context and base URL.
            ReflectionHelpers.setStaticField(MtLocationManager.class, "moduleManager", null);
            RealTimeLocation location = new RealTimeLocation(context);
            location.startLocation();
            // Polls up to 1500 times with 10 ms sleeps, about 15 seconds, idling the main looper
            // each time until a city id arrives.
            for (int i = 0; i < 1500 && location.getCityId().isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            location.stopLoction();
            assertEquals("1", location.getCityId());
            assertEquals("Shanghai", location.getUserCityName());
        } finally {
            System.clearProperty("locate.base.url");
            server.stop();
        }
    }

    @Test
    public void theCityIdIsThatOfTheLatestFixThatCarriedOne() {
        RealTimeLocation location = new RealTimeLocation(context);
        // A new instance has no city yet and returns an empty string, not null.
        assertEquals("", location.getCityId());

        MtLocation withCity = new MtLocation("gears");
        Bundle extras = new Bundle();
        extras.putDouble("gpslat", 31.23);
        extras.putDouble("gpslng", 121.47);
        // The city id travels as a long extra under GEARS_DP_CITY_ID and is read back as the
        // string "1".
        extras.putLong(MtLocation.GEARS_DP_CITY_ID, 1L);
        withCity.setExtras(extras);
        location.locationChangeListener.onLocationChanged(withCity);
        assertEquals("1", location.getCityId());

        MtLocation without = new MtLocation("gears");
        Bundle plain = new Bundle();
        plain.putDouble("gpslat", 31.24);
        plain.putDouble("gpslng", 121.48);
        without.setExtras(plain);
        // A fix without that extra leaves the earlier city id in place, so the id stays "1".
        location.locationChangeListener.onLocationChanged(without);
        assertEquals("1", location.getCityId());
    }

    @Test
    public void aFixKeepsTheAccuracyThatTheServiceGaveIt() {
        RealTimeLocation location = new RealTimeLocation(context);
        MtLocation coarse = new MtLocation("gears");
        Bundle extras = new Bundle();
        extras.putDouble("gpslat", 31.23);
        extras.putDouble("gpslng", 121.47);
        coarse.setExtras(extras);
        coarse.setAccuracy(80);
        location.locationChangeListener.onLocationChanged(coarse);

        // The listener of a new instance updates the fix that the process-wide getInstance
        // returns, and the 80 m accuracy survives that hand-over.
        assertEquals(80f, RealTimeLocation.getInstance(context).getLocation().getAccuracy(), 0f);
    }
}
