/*
 * Captures the host app's package name and version name from ApplicationInfos at construction,
 * along with a fixed SDK version string; ConfigCenter and MarsScheduleUpdater send the first two
 * as source_ parameters.
 */
package com.meituan.mars.android.libmain.updater;

import android.content.Context;

import com.meituan.mars.android.libmain.provider.ApplicationInfos;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class LocationSDKInfo {
    private String appName;
    private String appVersion;
    private String sdkVersion;

    public LocationSDKInfo(Context context) {
        // With a null context or no ApplicationInfos, all three fields stay null, including
        // sdkVersion.
        if (context != null) {
            ApplicationInfos applicationInfos = ApplicationInfos.getInstance(context);
            if (applicationInfos != null) {
                appName = applicationInfos.packageName;
                appVersion = applicationInfos.versionName;
                sdkVersion = "0.2.6_8.11";
            }
        }

    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getSdkVersion() {
        LogUtils.d("sdkVersion :" + sdkVersion);
        return sdkVersion;
    }

}
