package com.sankuai.meituan.mapsdk.maps;

/**
 * The gesture that moved the camera, NONE when the camera was moved by code.
 */
public enum CameraMapGestureType {
    NONE, PAN, DOUBLE_TAP, PINCH
}
