/*
 * Records drawable settings and, in applyTo, replays onto a Drawable only those that were set,
 * leaving the drawable's own values for the rest.
 */
package com.dianping.imagemanager.image.drawable;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * DrawableProperties是一个保存drawable属性的类，通过applyTo将属性应用到drawable
 */
public class DrawableProperties {

    /**
     * Marks alpha, dither and filterBitmap as never set; once set, dither and filterBitmap are
     * stored as 1 or 0, so the sentinel stays distinct.
     */
    private static final int UNSET = -1;

    private int alpha = UNSET;
    /**
     * This flag is kept apart from colorFilter so that an explicitly set null filter is still
     * applied, which clears the drawable's filter.
     */
    private boolean hasColorFilter = false;
    private ColorFilter colorFilter = null;
    private int dither = UNSET;
    private int filterBitmap = UNSET;

    public DrawableProperties() {
        // no-op
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        hasColorFilter = true;
    }

    /**
     * 将该属性应用到特定的 drawable
     */
    public void applyTo(Drawable drawable) {
        if (drawable != null) {
            if (alpha != UNSET) {
                drawable.setAlpha(alpha);
            }
            if (hasColorFilter) {
                drawable.setColorFilter(colorFilter);
            }
            if (dither != UNSET) {
                drawable.setDither(dither != 0);
            }
            if (filterBitmap != UNSET) {
                drawable.setFilterBitmap(filterBitmap != 0);
            }
        }
    }

    public void setDither(boolean dither) {
        this.dither = dither ? 1 : 0;
    }

    public void setFilterBitmap(boolean filterBitmap) {
        this.filterBitmap = filterBitmap ? 1 : 0;
    }
}
