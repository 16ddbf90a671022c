package com.sankuai.meituan.mapsdk.mapcore.area;

import android.content.Context;

/**
 * The area data of the map SDK, bound to the application once the SDK is set up.
 */
public final class Area {

    private static Context appContext;

    private Area() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
