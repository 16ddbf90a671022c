package com.meituan.mars.android.collector.utils;

import android.content.Context;
import android.location.Location;
import android.telephony.CellLocation;
import android.util.Log;

import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

/**
 * The collector's helpers: where a fix lies, the radio's state and the collector's log.
 */
public final class Utils {
    private static final String TAG = "MtLocation";

    private Utils() {
    }

    public static boolean isInChina(Context context, Location location) {
        return location != null && !LocationUtils.outOfChina(location.getLatitude(), location.getLongitude());
    }

    public static boolean isRadioOff(Context context) {
        return LocationUtils.isAirplaneModeOn(context);
    }

    public static int getCellType(CellLocation cellLocation, Context context) {
        return LocationUtils.getCellLocT(cellLocation, context);
    }

    /**
     * The parts are joined into one line.
     */
    public static void log(Object... parts) {
        if (LogUtils.isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (Object part : parts) {
                sb.append(part);
            }
            LogUtils.d(sb.toString());
        }
    }

    public static void logException(Throwable t) {
        LogUtils.log(t);
    }

    /**
     * level "e" and "w" log at error and warning; force logs while the library's log is off.
     */
    public static void logWithLevel(String msg, boolean force, String level) {
        if (!force && !LogUtils.isLogEnabled()) {
            return;
        }
        if ("e".equals(level)) {
            Log.e(TAG, msg);
        } else if ("w".equals(level)) {
            Log.w(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
    }
}
