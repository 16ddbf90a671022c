package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether USB debugging is switched on, as the system settings say.
 */
public final class AdbUtils {

    private AdbUtils() {
    }

    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }
}
