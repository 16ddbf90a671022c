package com.dianping.codelog.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    /**
     * True for a debuggable build of the app; false without a context.
     */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The library's own messages go to logcat only when the config allows it in a debug build.
     */
    public static boolean isLoggable(Context context) {
        return ConfigChecker.isDebugEnabled() && isDebugMode(context);
    }
}
