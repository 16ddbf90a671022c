// Stand-in for the metricx SDK's network helper: the network type, as the metrics library of the
// program names it.
package com.meituan.android.common.metricx.utils;

import android.content.Context;

import com.meituan.metrics.util.NetUtils;

public class NetWorkUtils {

    public static String getNetWorkTypeForCrashAndSniffer(Context context) {
        return NetUtils.getNetworkTypeName(context);
    }
}
