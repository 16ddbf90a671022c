/*
 * Exercises the geohash-to-address store. addInfo appends records and moves the current id
 * forward, getInfo fills a caller's map from the stored records, and deleteInfo trims the store
 * down to its newest thirty records. The first test checks how the map is filled and one trim, and
 * the second checks that a later trim still keeps the right thirty.
 */
package com.meituan.android.common.locate.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeohashDbManagerTest {

    @Test
    public void storedAddressesFillTheEmptyEntriesAndTheNewestThirtyAreKept() {
        GeohashDbManager manager = GeohashDbManager.getGeohashDbManagerInstance(RuntimeEnvironment.getApplication());
        manager.addInfo("wx4g0", "Dongcheng");
        manager.addInfo("wx4g1", "Xicheng");
        // Two additions to an empty store leave the current id at 2.
        assertEquals(2, manager.getCurrId());

        Map<String, String> map = new HashMap<>();
        // An empty value gets the stored address, while a non-empty value is left as it was, even
        // though "Xicheng" is stored for that key.
        map.put("wx4g0", "");
        map.put("wx4g1", "kept");
        assertTrue(manager.getInfo(map));
        assertEquals("Dongcheng", map.get("wx4g0"));
        assertEquals("kept", map.get("wx4g1"));

        // Only the newest thirty records are kept.
        for (int i = 2; i < 35; i++) {
            // Ids 2 to 34 add 33 more records, so 35 are stored: wx4g0, wx4g1 and g2 to g34; the
            // newest thirty are g5 to g34, so g34 stays and g4 goes.
            manager.addInfo("g" + i, "a" + i);
        }
        manager.deleteInfo();
        map.clear();
        // The map was cleared, so every key that getInfo adds comes from the trimmed store.
        manager.getInfo(map);
        assertEquals(30, map.size());
        assertTrue(map.containsKey("g34") && !map.containsKey("g4"));
    }

    @Test
    @Config(application = Application.class, instrumentedPackages = "com.meituan.android.common.locate.reporter") // a sandbox of its own: the manager is a process singleton
    public void laterTrimsStillKeepOnlyTheNewestThirty() {
        GeohashDbManager manager = GeohashDbManager.getGeohashDbManagerInstance(RuntimeEnvironment.getApplication());
        // Round 0 leaves r0g5 to r0g34; round 1 adds 35 more, making 65, and the trim keeps only
        // r1g5 to r1g34, so no r0 key survives.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 35; i++) {
                manager.addInfo("r" + round + "g" + i, "a" + i);
            }
            manager.deleteInfo();
        }
        Map<String, String> map = new HashMap<>();
        manager.getInfo(map);
        assertEquals(30, map.size());
        assertTrue(map.containsKey("r1g34") && !map.containsKey("r1g4"));
    }
}
