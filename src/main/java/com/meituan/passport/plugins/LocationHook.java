package com.meituan.passport.plugins;

import android.location.Location;

/**
 * Where the user is, as the app knows it, for the passport requests and the help page. Without
 * the app's hook there is no location and no city.
 */
public class LocationHook {

    public Location getLocation() {
        return null;
    }

    public String getCity() {
        return "";
    }
}
