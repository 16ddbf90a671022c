/*
 * Checks that EventRegistry.register tells a PoiUpdateListener the current location on a later
 * main-looper turn, not during the call, and that the location comes from the RealTimeLocation
 * singleton. The first register comes before any fix and delivers null. After a fix is set, a
 * second register delivers that same object, which getLastLocation also returns.
 */
package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.sankuai.meituan.pai.event.PoiUpdateListener;
import com.sankuai.meituan.pai.location.RealTimeLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The older pages' place: none before the location service has a fix, then that fix, told after the caller's step. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.base.eventregistry")
public class EventRegistryTest {

    @Test
    public void thePagesAreToldTheLastFixOrNoneAfterTheirOwnStep() {
        final List<Location> told = new ArrayList<>();
        PoiUpdateListener listener = new PoiUpdateListener() {
            @Override
            public void onLocationChanged(Location location) {
                told.add(location);
            }
        };
        EventRegistry.register(RuntimeEnvironment.getApplication(), listener);
        // Nothing is delivered during register itself, so whatever the caller does right after
        // registering runs before the listener fires.
        assertEquals(0, told.size());
        // Running the queued main-looper tasks delivers the posted callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.size());
        // With no fix yet the listener is still called, with null.
        assertNull(told.get(0));

        Location fix = new Location("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(12);
        // The fix is set on the same singleton that EventRegistry reads from, as the asserts below
        // show.
        RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).setLocation(fix);
        // Registering the same listener again is allowed and gives one more delivery, which
        // becomes the list's second entry.
        EventRegistry.register(RuntimeEnvironment.getApplication(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame, not assertEquals: the very Location object set above is passed through.
        assertSame(fix, told.get(1));
        assertSame(fix, EventRegistry.getLastLocation());
    }
}
