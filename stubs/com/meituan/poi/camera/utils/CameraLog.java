/*
 * Stand-in for the poi camera library's log (outside code that no registry serves): Android's log.
 */
package com.meituan.poi.camera.utils;

import android.util.Log;

public final class CameraLog {
    private CameraLog() {
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
