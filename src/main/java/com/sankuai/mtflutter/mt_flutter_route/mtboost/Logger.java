/*
 * Writes log lines through android.util.Log only while the route manager's config reports debug
 * mode, rereading that flag on every call so a change takes effect at once. Messages use the
 * shared TAG unless a tag is passed, and throwables are logged at error level.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost;

import android.util.Log;

import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;

public class Logger {
    public static void log(String text) {
        if (RouteManager.getInstance().getConfig().isDebug()) {
            Log.d(MtFlutterConstants.TAG, text);
        }
    }

    public static void log(String tag, String text) {
        if (RouteManager.getInstance().getConfig().isDebug()) {
            Log.d(tag, text);
        }
    }

    public static void log(Throwable throwable) {
        if (RouteManager.getInstance().getConfig().isDebug()) {
            Log.e(MtFlutterConstants.TAG, throwable.getMessage(), throwable);
        }
    }

    public static void info(String tag, String text) {
        if (RouteManager.getInstance().getConfig().isDebug()) {
            Log.i(tag, text);
        }
    }
}
