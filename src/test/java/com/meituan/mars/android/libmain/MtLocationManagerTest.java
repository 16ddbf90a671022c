/*
 * Drives MtLocationManager, the singleton that hands location updates to ILocationChangeListener
 * callbacks, over a Robolectric LocationManager with GPS allowed. The first test feeds a system
 * GPS location and expects it at the listener converted to "mars" coordinates, with the raw values
 * kept in its extras and in the cache, while the network locator, whose requester has no server,
 * reports through onError. The second registers "mars" and "gears" listeners and expects the
 * system GPS request to end once no "mars" listener is left. MtLocationService is built before
 * getInstance, and work queued on LocateMainThread is awaited by posting a marker task after it.
 */
package com.meituan.mars.android.libmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.meituan.mars.android.libmain.defination.ILocationChangeListener;
import com.meituan.mars.android.libmain.utils.LocateMainThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtLocationManagerTest {

    @Test
    public void aSystemFixReachesTheListenerInMarsCoordinatesAndANetworkFailureReachesOnError() throws Exception {
        LocationManager system = buildServiceWithGps();
        final List<MtLocation> fixes = new CopyOnWriteArrayList<>();
        final List<MtLocation> errors = new CopyOnWriteArrayList<>();
        ILocationChangeListener listener = new ILocationChangeListener() {
            @Override
            public void onLocationChanged(MtLocation location) {
                fixes.add(location);
            }

            @Override
            public void onError(MtLocation location) {
                errors.add(location);
            }
        };
        // The test expects "both" to run the GPS path and the network path together, which is why
        // the loop below waits for a location and an error.
        MtLocationManager.getInstance().requestLocationUpdates("both", 1000L, 1, listener);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        // Waits about 30 seconds at most, pushing the simulated location again every 20 rounds
        // (200 ms), since the manager may register with the system after the first one is sent;
        // each round also idles the main looper so posted callbacks run.
        for (int i = 0; i < 3000 && (fixes.isEmpty() || errors.isEmpty()); i++) {
            if (i % 20 == 0) {
                shadowOf(system).simulateLocation(fix);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue("no location delivered", !fixes.isEmpty());
        MtLocation got = fixes.get(0);
        assertEquals("mars", got.getProvider());
        assertNotNull(got.getExtras());
        // gpslat and gpslng in the extras keep the system's raw values, so a caller can still get
        // the unconverted position.
        assertEquals(31.2304, got.getExtras().getDouble("gpslat"), 1e-9);
        assertEquals(121.4737, got.getExtras().getDouble("gpslng"), 1e-9);
        // GCJ-02 moves Shanghai by a few hundred metres, north-east
        assertTrue(got.getLatitude() < 31.2304 && got.getLatitude() > 31.225);
        assertTrue(got.getLongitude() > 121.4737 && got.getLongitude() < 121.48);

        // the raw fix is cached as it came
        assertEquals(31.2304, com.meituan.mars.android.libmain.provider.CacheLocationInfoProvider.getLocation().getLatitude(), 1e-9);

        // the network (gears) locator asked the requester, which has no server: its failure is
        // handed to onError with the network status
        assertTrue("no error delivered", !errors.isEmpty());
        // STATUS_NETWORK_ERROR is the status the test expects when the requester throws
        // IOException.
        assertEquals(MtLocation.STATUS_NETWORK_ERROR, errors.get(0).getStatusCode());

        // The manager is a static singleton, so the listener is taken off before the test ends.
        MtLocationManager.getInstance().removeUpdates(listener);
    }

    @Test
    public void theSystemLocatorStopsWhenTheLastMarsListenerGoesThoughAGearsListenerStays() throws Exception {
        LocationManager system = buildServiceWithGps();
        // a manager of this test's application, not of an earlier one
        ReflectionHelpers.setStaticField(MtLocationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MtLocationManager.class, "moduleManager", null);
        MtLocationManager manager = MtLocationManager.getInstance();
        ILocationChangeListener first = new NoOpListener();
        ILocationChangeListener gears = new NoOpListener();
        ILocationChangeListener second = new NoOpListener();
        // The gears listener sits between the two mars listeners, so removing both mars listeners
        // leaves gears as the only one.
        manager.requestLocationUpdates("mars", 1000L, 0, first);
        manager.requestLocationUpdates("gears", 1000L, 0, gears);
        manager.requestLocationUpdates("mars", 1000L, 0, second);
        // Registration is done on LocateMainThread, so the system request is checked only after
        // that thread has worked through what was queued before.
        awaitLocateThread();
        assertFalse(shadowOf(system).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        manager.removeUpdates(first);
        manager.removeUpdates(second);
        awaitLocateThread();

        assertTrue("the system locator still runs for the gears listener alone",
                shadowOf(system).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        manager.removeUpdates(gears);
    }

    /**
     * The phone's GPS on and allowed; as RealTimeLocation joins it, the service is built first,
     * then the manager is taken.
     */
    private static LocationManager buildServiceWithGps() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine-location permission and enabled GPS are both set, so the GPS request the second
        // test looks for can be made.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setLocationEnabled(true);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Building the service gives MtLocationManager.getInstance the context and requester it
        // works with; with FakeRequester, network locate requests fail.
        new MtLocationService.Builder().setAuthKey("key").setContext(app).setRequestCityId(2)
                .setNetworkRequester(new FakeRequester()).setUuid("uuid").build();
        return system;
    }

    private static void awaitLocateThread() throws InterruptedException {
        // Posts a marker task and waits up to 10 seconds for it to run, so work queued earlier on
        // LocateMainThread is done before the test checks system state.
        final CountDownLatch done = new CountDownLatch(1);
        LocateMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Ignores all callbacks; only its registration matters to the manager's bookkeeping.
     */
    private static class NoOpListener implements ILocationChangeListener {
        @Override
        public void onLocationChanged(MtLocation location) {
        }

        @Override
        public void onError(MtLocation location) {
        }
    }
}
