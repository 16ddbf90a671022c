package com.sankuai.meituan.pai.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.location.Location;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The history of recent fixes: newest first, at most twenty, and the best of the last three.
 * Each test runs in a sandbox of its own, so the history starts empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class LocationManagerTest {

    private static Location fix(String from, float accuracy, long time) {
        Location location = new Location("");
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        location.setAccuracy(accuracy);
        location.setTime(time);
        Bundle extras = new Bundle();
        extras.putString("from", from);
        location.setExtras(extras);
        return location;
    }

    @Test
    public void theBestOfTheLastThreeIsAMoreAccurateFixOfTheSameSourceWithinSixSeconds() {
        LocationManager manager = LocationManager.INSTANCE;
        Location otherSource = fix("network", 5, 1000);
        Location tooLate = fix("gps", 8, 9000);
        Location newest = fix("gps", 25, 2000);
        manager.addLocation(otherSource);
        manager.addLocation(tooLate);
        manager.addLocation(newest);
        // Neither beats the newest: one comes from another source, the other is 7 s apart.
        assertSame(newest, manager.getBestLocation());

        // A rougher newest fix gives way to the earlier, more accurate one of the same source.
        manager.addLocation(fix("gps", 40, 3000));
        assertSame(newest, manager.getBestLocation());
    }

    @Test
    public void theHistoryKeepsTheTwentyNewestFixes() {
        LocationManager manager = LocationManager.INSTANCE;
        for (int i = 0; i < 25; i++) {
            manager.addLocation(fix("gps", 10, i));
        }
        assertEquals(20, manager.getRecentLocations(30).size());
        assertEquals(24, manager.getRecentLocations(3).get(0).getTime());
        assertEquals(0, manager.getRecentLocations(null).size());
    }
}
