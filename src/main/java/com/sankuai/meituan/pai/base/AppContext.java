package com.sankuai.meituan.pai.base;

/**
 * The app's fixed settings for the new-POI screens.
 */
public final class AppContext {

    /** Metres around the located point in which the map picker accepts an adjusted point. */
    private static final int ADJUST_RADIUS = 50;

    private AppContext() {
    }

    public static int getAdjustRadius() {
        return ADJUST_RADIUS;
    }
}
