package com.sankuai.meituan.pai.base;

/**
 * The app's fixed settings for the new-POI screens.
 */
public final class AppContext {

    /** Metres around the located point in which the map picker accepts an adjusted point. */
    private static final int ADJUST_RADIUS = 50;

    /** Metres: a point-name photo placed more coarsely than this does not place the point. */
    private static final int ACCURACY_THRESHOLD = 100;

    /** A photo that the new mall page shows in the album when it opens; none is kept in this version. */
    private static String path;

    private AppContext() {
    }

    public static int getAdjustRadius() {
        return ADJUST_RADIUS;
    }

    public static int getAccuracyThreshold() {
        return ACCURACY_THRESHOLD;
    }

    public static String getPath() {
        return path;
    }
}
