/*
 * Pairs a cached bitmap with the reusable flag that ImageMemoryCache checks on lookup.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.graphics.Bitmap;

public class MemoryCacheEntry {
    public Bitmap bitmap;
    public boolean reusable;
}
