/*
 * Checks how request flags set NetworkImageRequest's memory cache, disk cache and expiry. A
 * LocalImageRequest with an ImageProcessor keeps the same cache key as a plain one, while its
 * processed key differs.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.dianping.imagemanager.utils.ImageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageRequestFlagsTest {

    @Test
    public void theDiskCacheSwitchAndTheExpiryFollowTheFlags() {
        NetworkImageRequest request = new NetworkImageRequest.Builder("https://img.example/a.jpg").build();
        // Built with no flags given: memory cache on, disk off, default expiry.
        assertTrue(request.isMemoryCache());
        assertTrue(request.isDiskDisabled());
        assertEquals(NetworkImageRequest.DEFAULT_EXPIRE_MILLIS, request.getExpireTime());

        request.setDiskCacheEnabled(true);
        assertFalse(request.isDiskDisabled());
        // Turning the disk on clears only FLAG_DISABLE_DISK from DEFAULT_FLAGS and leaves every
        // other bit as it was.
        assertEquals(BaseImageRequest.DEFAULT_FLAGS & ~BaseImageRequest.FLAG_DISABLE_DISK, request.getFlags());

        NetworkImageRequest noDisk = new NetworkImageRequest.Builder("https://img.example/a.jpg")
                .withFlags(BaseImageRequest.FLAG_MEMORY_CACHE).build();
        // With FLAG_MEMORY_CACHE as the only flag, the expiry is 0.
        assertEquals(0, noDisk.getExpireTime());
    }

    @Test
    public void aProcessorKeepsItsResultsApartButSharesTheLoad() {
        ImageProcessor round = new ImageProcessor() {
            public String getKey() {
                return "round";
            }

            public Bitmap process(Bitmap source) {
                // Returns its input unchanged; only the key matters here.
                return source;
            }
        };
        LocalImageRequest plain = new LocalImageRequest.Builder("/sdcard/a.jpg").build();
        LocalImageRequest processed = new LocalImageRequest.Builder("/sdcard/a.jpg").withProcessor(round).build();

        // Equal cache keys let both requests share one load, while different processed keys keep
        // the processed result apart.
        assertEquals(plain.getCacheKey(), processed.getCacheKey());
        assertNotEquals(plain.getProcessedKey(), processed.getProcessedKey());
    }
}
