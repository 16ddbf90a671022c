/*
 * Checks that GPCacheWrapper hands out one cache object per bucket and maps a null bucket to
 * DEFAULT. A stream put under a URL key must read back as a string and as bytes, stay out of other
 * buckets and be gone after removeKey.
 */
package com.dianping.gryphon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GPCacheTest {

    @Test
    public void aBucketKeepsWhatIsPutUntilItIsRemoved() {
        // The wrapper gets the application before any cache is fetched.
        GPCacheWrapper.init(RuntimeEnvironment.getApplication());
        GPCache cache = GPCacheWrapper.getCache(GPCacheBucket.JS_RESOURCE);
        assertSame(cache, GPCacheWrapper.getCache(GPCacheBucket.JS_RESOURCE));
        assertSame(GPCacheWrapper.getCache(GPCacheBucket.DEFAULT), GPCacheWrapper.getCache(null));

        assertTrue(cache.putStream(new ByteArrayInputStream("bundle".getBytes()), "https://x/a.js"));
        assertTrue(cache.containsKey("https://x/a.js"));
        assertEquals("bundle", cache.getString("https://x/a.js"));
        assertArrayEquals("bundle".getBytes(), cache.getBytes("https://x/a.js"));
        // Same key, other bucket: the buckets do not share entries.
        assertFalse(GPCacheWrapper.getCache(GPCacheBucket.DEFAULT).containsKey("https://x/a.js"));

        assertTrue(cache.removeKey("https://x/a.js"));
        // Once the key is removed, getBytes gives null, not the old bytes.
        assertNull(cache.getBytes("https://x/a.js"));
    }
}
