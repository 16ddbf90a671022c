package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * A camera listener that is also told whether a gesture moved the camera, and which one. Set with
 * MTMap.setOnCameraChangeListener; a camera move that the engine reports without its cause counts
 * as no gesture.
 */
public interface OnCameraChangeExtraListener2 extends MTMap.OnCameraChangeListener {
    void onCameraChange(CameraPosition cameraPosition, boolean isGesture, CameraMapGestureType gestureType);

    void onCameraChangeFinish(CameraPosition cameraPosition, boolean isGesture, CameraMapGestureType gestureType);

    @Override
    default void onCameraChange(CameraPosition position) {
        onCameraChange(position, false, CameraMapGestureType.NONE);
    }

    @Override
    default void onCameraChangeFinish(CameraPosition position) {
        onCameraChangeFinish(position, false, CameraMapGestureType.NONE);
    }
}
