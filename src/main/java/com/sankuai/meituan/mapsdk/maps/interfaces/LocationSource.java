/*
 * A source of location fixes: activate hands it a listener to push updates into, and deactivate
 * ends that.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();

}
