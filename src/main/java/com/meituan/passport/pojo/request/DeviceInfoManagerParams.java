package com.meituan.passport.pojo.request;

import android.os.Build;

/**
 * The device that a token refresh comes from (maker, model, Android version), as the server keeps
 * it with the token.
 */
public class DeviceInfoManagerParams {

    public String getDeviceData() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }
}
