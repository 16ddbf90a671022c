/*
 * Maps the numeric network type from NetworkUtils to the label that a Dart crash report carries.
 * The class has no instances.
 */
package com.sankuai.mtflutter.mt_flutter_route.dartmonitor.dart_exception_monitor;

import android.content.Context;

import com.sankuai.common.utils.NetworkUtils;

/**
 * The class of network the phone is on, as a crash report names it.
 */
final class NetUtils {

    private NetUtils() {
    }

    static String getCurrentClassNetworkType(Context context) {
        switch (NetworkUtils.getNetworkType(context)) {
            case 0:
                return "wifi";
            case 1:
                return "wap";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            case -1:
                return "none";
            // Any other code yields "unknown", so the result is never null.
            default:
                return "unknown";
        }
    }
}
