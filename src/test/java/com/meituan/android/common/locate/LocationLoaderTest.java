/*
 * Drives location loaders from LocationLoaderFactoryImpl over a MasterLocator, using Robolectric's
 * shadow LocationManager with GPS enabled and location permissions granted. Each test starts a
 * loader with a strategy and a LoadConfigImpl, simulates GPS fixes, advances the loopers and
 * checks the delivered locations and whether GPS requests remain. Work runs on both
 * FakeMainThread's looper and the main looper, so settle idles both. The Wi-Fi provider singleton
 * is reset before and after each test.
 */
package com.meituan.android.common.locate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.util.FakeMainThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationLoaderTest {
    private Application app;
    private ShadowLocationManager shadowLocationManager;
    /**
     * One entry per load completion, including a null when a load times out.
     */
    private final List<Location> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any loader starts, so its GPS request is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowLocationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        forgetWifiProvider();
    }

    @After
    public void tearDown() {
        forgetWifiProvider();
    }

    /**
     * The Wi-Fi provider is a process-wide singleton that holds the application it was made with and
     * whether its receiver is registered there; another test's application must not be stopped through it.
     */
    public static void forgetWifiProvider() {
        try {
            // Reads the private static field by name; a missing field becomes an AssertionError,
            // so the test fails visibly.
            Field singleton = WifiInfoProvider.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Loader<Location> startLoader(LocationLoaderFactory.LoadStrategy strategy, LoadConfigImpl config) {
        MasterLocator locator = new MasterLocatorFactoryImpl().createMasterLocator(app, null);
        Loader<Location> loader = new LocationLoaderFactoryImpl(locator).createLocationLoader(app, strategy, config);
        // Listener id 1; every completion is appended to results.
        loader.registerListener(1, new Loader.OnLoadCompleteListener<Location>() {
            @Override
            public void onLoadComplete(Loader<Location> l, Location location) {
                results.add(location);
            }
        });
        loader.startLoading();
        // Settles once so the GPS request is registered before the tests simulate fixes.
        settle();
        return loader;
    }

    private static void settle() {
        // Three rounds, because work run on one looper can post more work to the other.
        for (int i = 0; i < 3; i++) {
            shadowOf(FakeMainThread.getInstance().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the GPS minimum time (1 s by default) pass, so the next fix is not held back. */
    private static void nextSecond() {
        // 1100 ms clears the 1000 ms minimum with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static Location gps(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // Wall-clock and elapsed-realtime times are both set to now, so each fix is current when
        // simulated.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void instantLoaderDeliversEachGpsFixUntilStopped() {
        Loader<Location> loader = startLoader(LocationLoaderFactory.LoadStrategy.instant, new LoadConfigImpl());

        shadowLocationManager.simulateLocation(gps(31.2, 121.5, 10));
        settle();
        nextSecond();
        shadowLocationManager.simulateLocation(gps(31.3, 121.6, 5));
        settle();

        // Both fixes, one second apart, are delivered in order.
        assertEquals(2, results.size());
        assertEquals(31.2, results.get(0).getLatitude(), 1e-9);
        assertEquals(31.3, results.get(1).getLatitude(), 1e-9);

        loader.stopLoading();
        settle();
        // Stopping the loader leaves no GPS request registered.
        assertTrue(shadowLocationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void refreshLoaderDeliversOneFixAndStops() {
        startLoader(LocationLoaderFactory.LoadStrategy.refresh, new LoadConfigImpl());

        shadowLocationManager.simulateLocation(gps(0, 0, 5));
        settle();
        // The fix at 0,0 is dropped, so only the second fix counts.
        assertTrue("a fix at 0,0 is not valid", results.isEmpty());
        nextSecond();

        shadowLocationManager.simulateLocation(gps(39.9, 116.4, 20));
        settle();
        assertEquals(1, results.size());
        assertEquals(116.4, results.get(0).getLongitude(), 1e-9);
        // After its single fix the refresh loader has withdrawn its GPS request.
        assertTrue(shadowLocationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void loaderWithoutFixTimesOutWithNull() {
        LoadConfigImpl config = new LoadConfigImpl();
        // Values are set as strings; 1000 ms gives the loader a one-second deadline.
        config.set("locationTimeout", "1000");
        startLoader(LocationLoaderFactory.LoadStrategy.normal, config);

        // Two seconds passes the one-second timeout with no fix simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();

        assertEquals(1, results.size());
        // The timeout is delivered as exactly one null result.
        assertNull(results.get(0));
    }
}
