// Stand-in for the privacy SDK's entry: the SDK hands out guarded versions of the system services,
// each under a privacy token that its remote config may switch off. No config is had here, so each
// service is the system's own, under Android's permissions.
package com.meituan.android.privacy.interfaces;

import android.content.Context;

public class Privacy {
    public static IPermissionGuard createPermissionGuard() {
        return new IPermissionGuard();
    }

    public static MtContentResolver createContentResolver(Context context, String token) {
        return new MtContentResolver(context.getContentResolver());
    }

    public static MtSensorManager createSensorManager(Context context, String token) {
        return new MtSensorManager(context);
    }
}
