/*
 * Static pass-throughs that hand each tag and message unchanged to Android's Log, at info or debug
 * level.
 */
package com.sankuai.meituan.pai.camera.mmp.util;

import android.util.Log;

/**
 * The mini-program camera's log: Android's log.
 */
public final class CameraLog {

    private CameraLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
