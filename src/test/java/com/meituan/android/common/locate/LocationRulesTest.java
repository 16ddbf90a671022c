/*
 * Checks the location rules apart from the loaders. It covers how isBetterLocation weighs age,
 * accuracy and provider, and when lastLocationIsAvaliable gives out a cached fix. It also checks
 * how the Instant and Newest strategies read a LoadConfigImpl and that MasterLocatorImpl starts
 * and stops its locators only for active listeners. The last test checks that coordinate
 * formatting survives a decimal-comma locale. The Wi-Fi provider singleton is reset around every
 * test.
 */
package com.meituan.android.common.locate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.loader.strategy.Instant;
import com.meituan.android.common.locate.loader.strategy.Newest;
import com.meituan.android.common.locate.locator.AdapterLocator;
import com.meituan.android.common.locate.offline.Coordinate;
import com.meituan.android.common.locate.offline.CoordinateUtil;
import com.meituan.android.common.locate.provider.CacheLocationInfoProvider;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;
import com.meituan.android.common.locate.util.LocationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationRulesTest {

    /**
     * Runs both before and after, so a provider left by another test is not used and none made
     * here outlives the test.
     */
    @Before
    @After
    public void forgetWifiProvider() {
        LocationLoaderTest.forgetWifiProvider();
    }

    /**
     * Every fix sits at 30,120; only the provider, accuracy and time vary.
     */
    private static Location fix(String provider, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(30);
        location.setLongitude(120);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    /**
     * The last argument is the time the fix was got; the cases below set only it apart, never the
     * fix's own time.
     */
    private static LocationInfo info(Location location, long gotTime) {
        return new LocationInfo(location, false, 0, gotTime);
    }

    @Test
    public void betterLocationWeighsAgeAccuracyAndProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // Ten minutes, so now minus three minutes stays positive.
        long now = 10 * 60 * 1000;
        LocationInfo current = info(fix("gps", 10, now), now);

        // Accuracy 5 beats 10, one second later.
        assertTrue("more accurate", LocationUtils.isBetterLocation(app, info(fix("gps", 5, now), now + 1000), current));
        assertTrue("much newer, though less accurate",
                LocationUtils.isBetterLocation(app, info(fix("network", 500, now), now + 3 * 60 * 1000), current));
        assertFalse("much older, though more accurate",
                LocationUtils.isBetterLocation(app, info(fix("gps", 1, now), now - 3 * 60 * 1000), current));
        assertTrue("newer, a little less accurate, same provider",
                LocationUtils.isBetterLocation(app, info(fix("gps", 50, now), now + 1000), current));
        assertFalse("newer, a little less accurate, other provider",
                LocationUtils.isBetterLocation(app, info(fix("network", 50, now), now + 1000), current));
    }

    @Test
    public void cachedFixIsGivenOutOnlyWhileFreshAndStrictlyWhileTheCellsAreSeen() {
        Location fresh = fix("gps", 10, System.currentTimeMillis());
        // Three minutes old, which the assertions below treat as no longer fresh.
        Location stale = fix("gps", 10, System.currentTimeMillis() - 3 * 60 * 1000);
        // Clears the cached Wi-Fi and cell info kept from any earlier loader, so only the fix's
        // age decides.
        CacheLocationInfoProvider.setLastLoaderWifiInfo(null);
        CacheLocationInfoProvider.setLastLoaderCellInfo(null);

        assertTrue(LocationUtils.lastLocationIsAvaliable(null, null, fresh, false));
        assertFalse(LocationUtils.lastLocationIsAvaliable(null, null, stale, false));
        // A null fix is never available.
        assertFalse(LocationUtils.lastLocationIsAvaliable(null, null, null, false));

        List<com.meituan.android.common.locate.provider.CellInfo> cells = new ArrayList<>();
        com.meituan.android.common.locate.provider.CellInfo cell = new com.meituan.android.common.locate.provider.CellInfo();
        cell.radio_type = "lte";
        cell.nci = 42;
        cells.add(cell);
        // One LTE cell, nci 42, is recorded as what the last loader saw.
        CacheLocationInfoProvider.setLastLoaderCellInfo(cells);
        // With cells recorded, the last argument set to false still accepts the fresh fix; set to
        // true it refuses it.
        assertTrue(LocationUtils.lastLocationIsAvaliable(null, null, fresh, false));
        assertFalse("the phone sees none of the cells any more",
                LocationUtils.lastLocationIsAvaliable(null, null, fresh, true));
        // Cleared so later tests do not see this cell.
        CacheLocationInfoProvider.setLastLoaderCellInfo(null);
    }

    @Test
    public void strategiesReadTheLoadConfigAndNewestSkipsCachedFixes() {
        LoadConfigImpl config = new LoadConfigImpl();
        config.set("locationTimeout", "6000");
        // An unparseable gpsMinTime falls back to 1000, while the valid timeout of 6000 is used as
        // given.
        config.set("gpsMinTime", "not a number");
        Instant instant = new Instant(config);
        assertEquals(6000, instant.getLocationTimeout());
        assertEquals(1000, instant.getGpsTimeGap());

        Newest newest = new Newest(config);
        // Marks the load start before any fix is offered.
        newest.updateLoadTime();
        Location location = fix(LocationManager.GPS_PROVIDER, 5, System.currentTimeMillis());
        // The same fresh fix is refused when the LocationInfo's second argument is true and
        // adopted when it is false.
        assertFalse(newest.adopt(new LocationInfo(location, true, 0, System.currentTimeMillis())));
        assertTrue(newest.adopt(new LocationInfo(location, false, 0, System.currentTimeMillis())));
    }

    @Test
    public void passiveListenersDoNotStartTheLocatorsAndTheLastActiveOneStopsThem() {
        final List<String> calls = new ArrayList<>();
        // One recording locator, so the calls list shows exactly when the master starts or stops
        // it.
        MasterLocatorImpl master = new MasterLocatorImpl(RuntimeEnvironment.getApplication(), new LocationInfoReporter());
        master.addLocator(new AdapterLocator() {
            @Override
            protected int onStart() {
                calls.add("start");
                return 0;
            }

            @Override
            protected void onStop() {
                calls.add("stop");
            }
        });
        LocationInfo.LocationInfoListener passive = new LocationInfo.LocationInfoListener() {
            @Override
            public boolean onLocationGot(LocationInfo locationInfo) {
                return true;
            }
        };
        LocationInfo.LocationInfoListener active = new LocationInfo.LocationInfoListener() {
            @Override
            public boolean onLocationGot(LocationInfo locationInfo) {
                return true;
            }
        };
        // A listener added with true does not start the locators.
        master.addListener(passive, true);
        assertTrue(calls.isEmpty());
        master.addListener(active, false);
        // Adding the same active listener twice still starts the locator only once.
        master.addListener(active, false);
        assertEquals("[start]", calls.toString());
        // Removing the passive listener leaves the locator running.
        master.removeListener(passive);
        assertEquals("[start]", calls.toString());
        // Removing the last active listener stops it.
        master.removeListener(active);
        assertEquals("[start, stop]", calls.toString());
    }

    /** A coordinate written on a device with a decimal comma reads back as it was. */
    @Test
    public void aFormattedCoordinateReadsBackUnderADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // Germany's locale writes decimals with a comma; the coordinate is formatted and parsed
        // back under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            Coordinate read = CoordinateUtil.create(new Coordinate(31.23, 121.47).format());
            assertEquals(31.23, read.getLatitude(), 1e-9);
            assertEquals(121.47, read.getLongitude(), 1e-9);
        } finally {
            // Restored in finally, so a failing assertion cannot leave the German locale for other
            // tests.
            Locale.setDefault(locale);
        }
    }
}
