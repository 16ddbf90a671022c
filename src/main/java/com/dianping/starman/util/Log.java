/*
 * Writes each message to logcat under starman_monitor only when StarmanConfig debug is on, and
 * always passes it to Logan.a with LOGAN_TYPE.
 */
package com.dianping.starman.util;

import com.dianping.networklog.Logan;
import com.dianping.starman.StarmanConfig;

public class Log {
    private static final String TAG = "starman_monitor";
    private static final int LOGAN_TYPE = 19;

    public static void log(String message) {
        if (StarmanConfig.isDebugEnabled()) {
            android.util.Log.d(TAG, message);
        }
        Logan.a(message, LOGAN_TYPE);
    }
}
