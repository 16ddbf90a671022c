package com.dianping.base.push.pushservice.log;

import android.content.Context;

import com.dianping.base.push.pushservice.util.NetworkUtils;

/**
 * The current network's type by the names that a log upload condition lists ("wifi", "2g",
 * "3g", "4g", "none").
 */
class NetworkInfoHelper {
    private final Context context;

    NetworkInfoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    String getNetworkType() {
        switch (NetworkUtils.getNetworkType(context)) {
            case NetworkUtils.NETWORK_WIFI:
                return "wifi";
            case NetworkUtils.NETWORK_2G:
                return "2g";
            case NetworkUtils.NETWORK_3G:
                return "3g";
            case NetworkUtils.NETWORK_4G:
                return "4g";
            default:
                return "none";
        }
    }
}
