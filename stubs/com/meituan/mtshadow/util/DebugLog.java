// Stand-in for the MTShadow risk SDK's debug log: lines go to logcat under their tag.
package com.meituan.mtshadow.util;

import android.util.Log;

public class DebugLog {
    public static void log(String level, String tag, String message) {
        Log.d(tag, level + " " + message);
    }
}
