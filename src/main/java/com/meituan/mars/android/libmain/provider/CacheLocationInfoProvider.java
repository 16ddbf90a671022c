package com.meituan.mars.android.libmain.provider;

import android.location.Location;

/**
 * The last raw system fix and when (elapsed realtime) it came.
 */
public class CacheLocationInfoProvider {
    private static Location location;
    private static long elapsedRealtime;

    public static synchronized void setLocation(Location loc, long elapsed) {
        location = loc;
        elapsedRealtime = elapsed;
    }

    public static synchronized Location getLocation() {
        return location;
    }

    public static synchronized long getElapsedRealtime() {
        return elapsedRealtime;
    }
}
