/*
 * Checks CIPStorageCenter channels end to end. Values set through a center read back at once,
 * reach disk after the storage executor has run the queued writes, and can be reloaded by a fresh
 * CIPStorageCacheOperator over an MMKVChannelStorageOperator for the same MapId. It also covers
 * change listeners, the directory given to a business, and the case where loading a channel into
 * the cache throws. awaitWrites posts a marker task to CIPStorageContext.executor and waits for
 * it, assuming tasks run in the order posted so earlier writes finish first.
 */
package com.meituan.android.cipstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class CIPStorageCenterTest {

    /**
     * Stores a two-int array as "a,b"; deserialize accepts only that form and throws on anything
     * else, such as a missing comma or a non-number.
     */
    private static final ICIPSerializer<int[]> PAIR = new ICIPSerializer<int[]>() {
        @Override
        public int[] deserialize(String input) {
            String[] parts = input.split(",");
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        }

        @Override
        public String serialize(int[] obj) {
            return obj[0] + "," + obj[1];
        }
    };

    /**
     * Waits up to 30 seconds and fails the test if the marker task has not run by then.
     */
    private static void awaitWrites() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        CIPStorageContext.executor.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void valuesWrittenToAChannelAreReadBackAndReachTheDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CIPStorageCenter center = CIPStorageCenter.instance(app, "first_enter_state_file");
        assertTrue(center.getBoolean("first_sweep_street_new", true));
        center.setBoolean("first_sweep_street_new", false);
        center.setString("file_name", "/photos/1.jpg");
        center.setInteger("altmanThreadNum", 4);
        center.setObject("pair", new int[]{3, 7}, PAIR);

        assertFalse(center.getBoolean("first_sweep_street_new", true));
        assertEquals("/photos/1.jpg", center.getString("file_name", ""));
        // The test expects the instance already made for this channel to be returned, even when
        // the extra argument 2 is given.
        assertSame(center, CIPStorageCenter.instance(app, "first_enter_state_file", 2));

        // the next start loads the channel from disk
        awaitWrites();
        // Built directly rather than through the center, so the values must come from disk and not
        // from the center's in-memory copy.
        ICIPStorageOperator reloaded = new CIPStorageCacheOperator(new MMKVChannelStorageOperator(
                new MapId(CIPConstant.COMMON_DIR, "first_enter_state_file"), 1));
        assertFalse(reloaded.getBoolean("first_sweep_street_new", true));
        assertEquals("/photos/1.jpg", reloaded.getString("file_name", ""));
        assertEquals(4, reloaded.getInt("altmanThreadNum", 0));
        // Reading the object goes through PAIR.deserialize, so [3, 7] comes back from the stored
        // text "3,7".
        assertEquals(7, reloaded.getObject("pair", PAIR)[1]);

        // Removing the storage object clears the channel, so the default is returned afterwards.
        center.removeStorageObject();
        assertEquals("", center.getString("file_name", ""));
    }

    @Test
    public void listenersHearEachChangedKey() throws Exception {
        final StringBuilder heard = new StringBuilder();
        // The listener reports this channel name as businessId.
        CIPStorageCenter center = CIPStorageCenter.instance(RuntimeEnvironment.getApplication(), "mtplatform_status", 2);
        center.registerCIPStorageChangeListener(new ICIPStorageChangeListener() {
            @Override
            public void onStorageChanged(String businessId, CIPStorageConfig storageConfig) {
                heard.append(businessId).append(';');
            }

            @Override
            public void onStorageKeyChanged(String businessId, CIPStorageConfig storageConfig, String key) {
                heard.append(businessId).append(':').append(key).append(';');
            }
        });
        // Both the set and the remove are key-level changes, so each adds one "businessId:key;"
        // entry and onStorageChanged is not expected to fire.
        center.setString("strategy", "a;true");
        center.remove("strategy");
        // The text is compared only after the executor drains, in case notifications are delivered
        // from it.
        awaitWrites();
        assertEquals("mtplatform_status:strategy;mtplatform_status:strategy;", heard.toString());
    }

    @Test
    public void aBusinessGetsItsOwnFilesDirectory() {
        Application app = RuntimeEnvironment.getApplication();
        // With an empty second argument and the default config, the directory lands under
        // cips/common in the app's files directory, and the call has created it.
        File dir = CIPStorageCenter.getStorageDirectory(app, "homepage_share", "", CIPStorageConfig.DEFAULT_CONFIG);
        assertTrue(dir.isDirectory());
        assertEquals(new File(app.getFilesDir(), "cips/common/homepage_share"), dir);
    }

    @Test
    public void aChannelThatFailsToLoadIsReadAndWrittenStraightOnDisk() {
        // Initialized here since no CIPStorageCenter instance is created in this test.
        CIPStorageContext.init(RuntimeEnvironment.getApplication());
        final MMKVChannelStorageOperator disk = new MMKVChannelStorageOperator(
                new MapId(CIPConstant.COMMON_DIR, "unreadable"), 1);
        // A dynamic proxy forwards every call to the disk operator except getAll, which throws,
        // standing in for a damaged file when the cache loads the whole channel.
        ICIPStorageOperator failingLoad = (ICIPStorageOperator) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ICIPStorageOperator.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getAll")) {
                        throw new IllegalStateException("storage file damaged");
                    }
                    return method.invoke(disk, args);
                });
        ICIPStorageOperator cached = new CIPStorageCacheOperator(failingLoad);
        assertTrue(cached.putString("k", "v"));
        // with no cache the write went to disk at once
        assertEquals("v", disk.getString("k", null));
        assertEquals("v", cached.getString("k", null));
        // The failed load switches the global cacheEnabled flag off; it is set back to true so
        // later tests start with caching on.
        assertFalse(DataReporter.cacheEnabled);
        DataReporter.cacheEnabled = true;
    }
}
