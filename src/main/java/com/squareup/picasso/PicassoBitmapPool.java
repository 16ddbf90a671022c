/*
 * Wraps a Glide BitmapPool that may be null and forwards each call to it; with no pool, queries
 * report 0, false or null and the other calls do nothing.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class PicassoBitmapPool {

    private BitmapPool pool;

    PicassoBitmapPool(BitmapPool pool) {
        this.pool = pool;
    }

    public int getMaxSize() {
        return (pool != null ? pool.getMaxSize() : 0);
    }

    public void setSizeMultiplier(float sizeMultiplier) {
        if (pool != null) {
            pool.setSizeMultiplier(sizeMultiplier);
        }
    }

    public boolean put(Bitmap bitmap) {
        // false means the pool did not take the bitmap, so the caller keeps responsibility for it.
        return (pool != null) && pool.put(bitmap);
    }

    public Bitmap get(final int width, final int height, final Bitmap.Config config) {
        return (pool != null) ? pool.get(width, height, config) : null;
    }

    /**
     * Unlike get, the returned bitmap may still hold old pixels, so the caller must draw over all
     * of it.
     */
    public Bitmap getDirty(final int width, final int height, final Bitmap.Config config) {
        return (pool != null) ? pool.getDirty(width, height, config) : null;
    }

    public void clearMemory() {
        if (pool != null) {
            pool.clearMemory();
        }
    }

    public void trimMemory(int level) {
        if (pool != null) {
            pool.trimMemory(level);
        }
    }
}
