/*
 * Checks expiry of per-scope offline configs kept in the storage center that KNBConfig.init sets
 * up before each test. A config counts as expired when no config is stored for the scope, when it
 * was never refreshed, or when its update time is older than its interval. refreshTimestamp only
 * updates a config that is already stored; it never creates one. Each test uses its own scope
 * name.
 */
package com.dianping.titans.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.offline.service.OfflineConfigManager;
import com.dianping.titans.offline.utils.OfflineConfigSerializer;
import com.sankuai.meituan.android.knb.KNBConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfflineConfigManagerTest {

    @Before
    public void setUp() {
        KNBConfig.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aConfigExpiresUntilItsTimestampIsRefreshed() {
        // With no config stored for the scope yet, the scope counts as expired.
        assertTrue(OfflineConfigManager.isExpired("scope-a"));
        OfflineConfig config = new OfflineConfig();
        config.setScope("scope-a");
        config.setInterval(60_000);
        // setUpdateTime is not called, so the stored config keeps its default update time.
        KNBConfig.getStorageCenter().setObject("scope-a", config, new OfflineConfigSerializer());
        // Never updated: expired.
        assertTrue(OfflineConfigManager.isExpired("scope-a"));

        // Stamps the stored config with the current time, which with a 60 s interval keeps it
        // fresh for the rest of the test.
        OfflineConfigManager.refreshTimestamp("scope-a");
        assertFalse(OfflineConfigManager.isExpired("scope-a"));
        // getAllConfigs returns a map keyed by scope name.
        assertEquals("scope-a", OfflineConfigManager.getAllConfigs().get("scope-a").getScope());
        assertEquals(60_000, OfflineConfigManager.getConfig("scope-a").getInterval());
    }

    @Test
    public void anIntervalThatHasPassedExpiresTheConfigAndAMissingOneIsNotCreated() {
        // Refreshing a scope that has no stored config does nothing; the next line shows that no
        // config was created.
        OfflineConfigManager.refreshTimestamp("scope-b");
        assertNull(OfflineConfigManager.getConfig("scope-b"));

        OfflineConfig config = new OfflineConfig();
        config.setInterval(1000);
        // Updated 5000 ms ago with a 1000 ms interval: 5000 > 1000, so the config is expired.
        config.setUpdateTime(System.currentTimeMillis() - 5000);
        KNBConfig.getStorageCenter().setObject("scope-b", config, new OfflineConfigSerializer());
        assertTrue(OfflineConfigManager.isExpired("scope-b"));
    }
}
