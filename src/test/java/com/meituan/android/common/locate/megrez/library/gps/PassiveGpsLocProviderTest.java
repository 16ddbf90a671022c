/*
 * Checks that a GPS status listener can remove itself from inside its own onNewLocationGot
 * callback. After that, a second fix must not reach it. Two identical fixes are simulated and the
 * main looper is drained, and the listener must have counted exactly one.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassiveGpsLocProviderTest {

    @Test
    public void aListenerMayRemoveItselfWhenAGpsFixArrives() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The provider is built on the main looper, so its callbacks run when that looper is
        // idled.
        final PassiveGpsLocProvider provider = new PassiveGpsLocProvider(app, Looper.getMainLooper());
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still needs a counter it can change.
        final int[] fixes = new int[1];
        provider.addGpsStatusListener(new GpsStatusListener() {
            @Override
            public void onNewLocationGot(Location location) {
                fixes[0]++;
                // Removal happens while the provider is delivering the fix, so delivery must cope
                // with its listener set changing mid-dispatch.
                provider.removeGpsStatusListener(this);
            }

            @Override
            public void onGpsGot() {
            }

            @Override
            public void onGpsLost() {
            }
        });

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Had the removal not taken effect, this second fix would raise the count to 2.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes[0]);
    }
}
