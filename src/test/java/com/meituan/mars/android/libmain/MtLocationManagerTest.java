package com.meituan.mars.android.libmain;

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

import com.meituan.mars.android.libmain.defination.ILocationChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtLocationManagerTest {

    @Test
    public void aSystemFixReachesTheListenerInMarsCoordinatesAndANetworkFailureReachesOnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setLocationEnabled(true);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // as RealTimeLocation joins it: the service is built first, then the manager is taken
        new MtLocationService.Builder().setAuthKey("key").setContext(app).setRequestCityId(2)
                .setNetworkRequester(new FakeRequester()).setUuid("uuid").build();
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
        MtLocationManager.getInstance().requestLocationUpdates("both", 1000L, 1, listener);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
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
        assertEquals(MtLocation.STATUS_NETWORK_ERROR, errors.get(0).getStatusCode());

        MtLocationManager.getInstance().removeUpdates(listener);
    }
}
