/*
 * Adapts the one-argument camera callbacks to three-argument ones: both final overrides pass
 * byGesture as false and gestureType as CameraMapGestureType.NONE, so subclasses implement only
 * the richer forms.
 */
package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.model.CameraMapGestureType;
import com.meituan.qcs.android.map.model.CameraPosition;

public abstract class OnCameraChangeExtraListener2 implements QcsMap.OnCameraChangeListener {

    @Override
    public final void onCameraChange(CameraPosition cameraPosition) {
        onCameraChange(cameraPosition, false, CameraMapGestureType.NONE);
    }

    @Override
    public final void onCameraChangeFinish(CameraPosition cameraPosition) {
        onCameraChangeFinish(cameraPosition, false, CameraMapGestureType.NONE);
    }

    /**
     * Reached through the one-argument path with false and NONE.
     */
    public abstract void onCameraChange(CameraPosition cameraPosition, boolean byGesture, CameraMapGestureType gestureType);

    public abstract void onCameraChangeFinish(CameraPosition cameraPosition, boolean byGesture, CameraMapGestureType gestureType);


}
