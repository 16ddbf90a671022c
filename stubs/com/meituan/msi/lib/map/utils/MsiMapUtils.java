/*
 * Stand-in for the MSI container's map utilities (MsiMapUtils), not in the program: the name a page's
 * activity reports under, and the version of the map SDK.
 */
package com.meituan.msi.lib.map.utils;

import android.app.Activity;

import com.sankuai.meituan.mapsdk.maps.MapsInitializer;

public final class MsiMapUtils {

    private MsiMapUtils() {
    }

    public static String getPageName(Activity activity) {
        return activity.getClass().getName();
    }

    public static String getMapVersion() {
        // The version the map SDK's jar was built as, when it says one.
        return String.valueOf(MapsInitializer.class.getPackage().getImplementationVersion());
    }
}
