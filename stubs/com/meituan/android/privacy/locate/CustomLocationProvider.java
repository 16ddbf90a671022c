// Stand-in for the privacy SDK's custom location, a debug setting that replaces real fixes by a
// location picked for a token: no such setting is made here, so there is none.
package com.meituan.android.privacy.locate;

import android.location.Location;

public class CustomLocationProvider {
    private static final CustomLocationProvider INSTANCE = new CustomLocationProvider();

    public static CustomLocationProvider getInstance() {
        return INSTANCE;
    }

    public Location getCustomLocation(String token) {
        return null;
    }
}
