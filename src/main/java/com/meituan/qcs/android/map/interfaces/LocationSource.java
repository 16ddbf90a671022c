package com.meituan.qcs.android.map.interfaces;

import android.location.Location;

/**
 * Where the map layer gets the user's location from.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
