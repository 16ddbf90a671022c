/*
 * Adapts the one-argument camera callbacks to two-argument ones: both final overrides pass
 * byGesture as false, so subclasses implement only the two-argument forms.
 */
package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.model.CameraPosition;

public abstract class OnCameraChangeExtraListener implements QcsMap.OnCameraChangeListener {

    @Override
    public final void onCameraChange(CameraPosition cameraPosition) {
        onCameraChange(cameraPosition, false);
    }

    @Override
    public final void onCameraChangeFinish(CameraPosition cameraPosition) {
        onCameraChangeFinish(cameraPosition, false);
    }

    /**
     * Reached through onCameraChange(CameraPosition) with byGesture false.
     */
    public abstract void onCameraChange(CameraPosition cameraPosition, boolean byGesture);

    public abstract void onCameraChangeFinish(CameraPosition cameraPosition, boolean byGesture);


}
