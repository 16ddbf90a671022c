package com.sankuai.meituan.pai.base;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.pai.event.PoiUpdateListener;
import com.sankuai.meituan.pai.location.RealTimeLocation;

/**
 * The device's place for the older pages: the last fix that the app's location service
 * (RealTimeLocation) keeps, and the pages that ask for it.
 */
public final class EventRegistry {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private EventRegistry() {
    }

    /** The last fix, or null while the location service has none (its default place is no fix). */
    public static Location getLastLocation() {
        Location location = RealTimeLocation.getInstance(PaiApplication.getAppContext()).getLocation();
        return location.getAccuracy() < 0 ? null : location;
    }

    /**
     * Tells the listener the last fix (or null) on the main thread, after the caller's own step
     * (pages register in onStart or on a pull). The first argument is the caller's context or key;
     * the fix is the application's.
     */
    public static void register(Object context, final PoiUpdateListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(getLastLocation());
            }
        });
    }
}
