// Stand-in for the union id SDK's helpers: reads the device details that the SDK sends with its
// registration, once.
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.os.Build;

public class AppUtil {
    private static volatile String deviceInfo;

    private AppUtil() {
    }

    public static void initDeviceInfo(Context context) {
        if (deviceInfo == null) {
            deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + context.getPackageName();
        }
    }
}
