package com.meituan.qcs.android.map.model;

/**
 * camera move reason
 *
 */
public enum CameraMapGestureType {

    /**
     * Gesture behind a camera move; NONE when no listed gesture applies.
     */
    NONE,

    PAN,

    PINCH,

    DOUBLE_TAP,

}
