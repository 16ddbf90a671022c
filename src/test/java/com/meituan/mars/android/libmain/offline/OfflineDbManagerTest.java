/*
 * Checks that OfflineDbManager.trimOldEntries keeps its table at 100 entries across repeated
 * trims. Two rounds of 130 saves, each followed by a trim, must leave exactly 100 entries, with
 * the second round's highest key kept and its low ones dropped.
 */
package com.meituan.mars.android.libmain.offline;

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
@Config(application = Application.class, instrumentedPackages = "com.meituan.mars.android.libmain.offline") // a sandbox of its own: the manager is a process singleton
public class OfflineDbManagerTest {

    @Test
    public void laterTrimsStillKeepOnlyTheNewestHundred() {
        Application app = RuntimeEnvironment.getApplication();
        OfflineDbManager manager = OfflineDbManager.getInstance(app);
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 130; i++) {
                // The stored value is the loop index, 0 to 129, so both rounds save the same range
                // of timestamps under different keys.
                manager.saveTimestamp("r" + round + "g" + i, i);
            }
            // Trimming after each round makes the second trim work on entries left by the first as
            // well as new ones.
            manager.trimOldEntries();
        }
        Map<String, Long> map = new HashMap<>();
        manager.loadTimestamps(app, map);
        assertEquals(100, map.size());
        assertTrue(map.containsKey("r1g129") && !map.containsKey("r1g29"));
    }
}
