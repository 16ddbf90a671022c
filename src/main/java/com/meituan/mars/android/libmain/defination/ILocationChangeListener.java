package com.meituan.mars.android.libmain.defination;

import com.meituan.mars.android.libmain.MtLocation;

/**
 * What a caller of MtLocationManager.requestLocationUpdates gets: each delivered fix, or the
 * location that carries the error status.
 */
public interface ILocationChangeListener {
    void onLocationChanged(MtLocation location);

    void onError(MtLocation location);
}
