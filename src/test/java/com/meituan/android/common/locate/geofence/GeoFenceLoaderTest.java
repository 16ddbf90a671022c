/*
 * Drives a geofence loader with simulated GPS fixes and checks which statuses it reports, and also
 * checks what its builder refuses. setUp grants the location permissions, enables the GPS provider
 * and resets the wifi provider. Each test then builds a loader, registers a listener that records
 * every status in order, starts loading and settles the loopers before it sends any fix. Each fix
 * is posted through the shadow location manager. The FakeMainThread looper and the main looper are
 * then both drained, and the main clock moves on before the next fix. Band is a test-only shape,
 * so whether a fix is inside depends on its latitude alone.
 */
package com.meituan.android.common.locate.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.LocationLoaderTest;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.geofence.model.GeoShape;
import com.meituan.android.common.locate.util.FakeMainThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoFenceLoaderTest {
    private Application app;
    private ShadowLocationManager shadowLocationManager;
    /**
     * Statuses in the order they arrive; the first test compares this list as a whole, so both the
     * count and the order of statuses matter.
     */
    private final List<Integer> states = new ArrayList<>();

    /** A latitude band: inside when the fix's latitude lies between min and max. */
    private static class Band extends GeoShape {
        /**
         * Degrees of latitude; a Band counts as valid only when min is strictly below max.
         */
        final double min, max;

        Band(double min, double max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean isValid() {
            // Band(2, 1) and a zero-width Band(1, 1) both fail here; the builder test uses the
            // first to show that an invalid shape is dropped.
            return min < max;
        }

        @Override
        public boolean isInFence(Location location, boolean hasBoundary) {
            double lat = location.getLatitude();
            // hasBoundary picks a closed or an open interval: for Band(31, 32), a latitude of
            // exactly 31.0 is inside when hasBoundary is true and outside when it is false.
            return hasBoundary ? lat >= min && lat <= max : lat > min && lat < max;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowLocationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Called here and again in tearDown, so whatever LocationLoaderTest keeps is cleared on
        // both sides of every test, in any order the tests run.
        LocationLoaderTest.forgetWifiProvider();
    }

    @After
    public void tearDown() {
        LocationLoaderTest.forgetWifiProvider();
    }

    /**
     * Each call builds a new loader factory over a new master locator, passing null as the
     * locator's second argument, so no locator state carries over between builders.
     */
    private GeoFenceLoaderBuilder builder() {
        return new GeoFenceLoaderBuilder(app,
                new LocationLoaderFactoryImpl(new MasterLocatorFactoryImpl().createMasterLocator(app, null)));
    }

    /**
     * Idling only runs tasks that are already due and never moves the clock; three rounds let work
     * that one looper posts to the other also run.
     */
    private static void settle() {
        for (int i = 0; i < 3; i++) {
            // FakeMainThread has its own looper, and the main looper's idle does not drain it, so
            // both are idled.
            shadowOf(FakeMainThread.getInstance().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // An accuracy of 10 metres; the wall-clock time and the elapsed-realtime stamp both come
        // from the current clocks.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowLocationManager.simulateLocation(location);
        settle();
        // the GPS minimum time (1 s) passes before the next fix
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void fixesGoingInAndOutOfTheFenceGiveEnterStayAndLeave() {
        // The intent's action is "fence", which is what the broadcast check later matches.
        PendingIntent intent = PendingIntent.getBroadcast(app, 0, new Intent("fence"), PendingIntent.FLAG_IMMUTABLE);
        // The interest is FENCE_EVENT_OUT only, so entering and staying inside must not send the
        // intent, and only leaving does.
        GeoFenceLoader loader = builder().addGeoFence(new Band(31.0, 32.0))
                .setInterestPendingIntent(intent, GeoFenceLoaderBuilder.FENCE_EVENT_OUT).build();
        loader.registerListener(1, new Loader.OnLoadCompleteListener<Integer>() {
            @Override
            public void onLoadComplete(Loader<Integer> l, Integer status) {
                states.add(status);
            }
        });
        // The loader is started before any fix; settle then lets it register its GPS request,
        // which simulateLocation needs in order to deliver anything.
        loader.startLoading();
        settle();

        // gps fixes are turned to the mars grid first (a shift of well under a degree here)
        fix(30.0, 121.5);   // first fix, outside
        fix(31.5, 121.5);   // in
        fix(31.6, 121.5);   // still in
        assertTrue("no OUT event yet", shadowOf(app).getBroadcastIntents().isEmpty());
        fix(33.0, 121.5);   // out again

        // Four fixes give five statuses here: FIRST_LOCATE and STAY_OUT come before ENTER_FENCE,
        // STAY_IN and LEAVE_FENCE.
        assertEquals(Arrays.asList(GeoFenceLoader.STATUS_FIRST_LOCATE, GeoFenceLoader.STATUS_STAY_OUT,
                GeoFenceLoader.STATUS_ENTER_FENCE, GeoFenceLoader.STATUS_STAY_IN,
                GeoFenceLoader.STATUS_LEAVE_FENCE), states);
        // Only the leave fired the intent, so the first broadcast is it.
        assertEquals("fence", shadowOf(app).getBroadcastIntents().get(0).getAction());
        loader.stopLoading();
        settle();
        // After stopLoading and a settle, no GPS request is left, so stopping takes the loader off
        // the provider.
        assertTrue(shadowLocationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void builderKeepsOnlyValidDistinctFencesUpToTen() {
        // One builder is reused through every step, so each step also shows that the earlier
        // refusals left nothing behind in it.
        GeoFenceLoaderBuilder builder = builder();
        try {
            // A builder with no fences throws IllegalArgumentException from build.
            builder.build();
            fail("a builder without fences must not build");
        } catch (IllegalArgumentException expected) {
        }
        // min 2 above max 1 makes the band invalid, so it is not stored and the next build still
        // throws.
        builder.addGeoFence(new Band(2, 1));   // invalid: dropped
        try {
            builder.build();
            fail("an invalid fence is not kept");
        } catch (IllegalArgumentException expected) {
        }
        // Ten valid bands, [0,1] up to [9,10], are accepted, which fills the builder.
        for (int i = 0; i < 10; i++) {
            builder.addGeoFence(new Band(i, i + 1));
        }
        try {
            // The eleventh fence is refused by addGeoFence itself, not later by build.
            builder.addGeoFence(new Band(20, 21));
            fail("the eleventh fence is refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The interest type is checked when it is set, so an unknown type throws here rather
            // than when the loader runs.
            builder.setInterestPendingIntent(
                    PendingIntent.getBroadcast(app, 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE), 4);
            fail("event type 4 is neither IN nor OUT");
        } catch (IllegalArgumentException expected) {
        }
    }
}
