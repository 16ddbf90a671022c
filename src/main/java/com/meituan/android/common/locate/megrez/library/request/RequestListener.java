package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

/**
 * What a caller of SensorAPI.requestUpdate gets: each inertial position, or the engine's error.
 */
public interface RequestListener {
    void onDataReceive(InertialLocation location);

    void onInnerErrorHappend(int errorType);
}
