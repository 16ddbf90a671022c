package com.sankuai.meituan.pai.camera.mmp.callback;

import com.sankuai.meituan.pai.camera.mmp.page.MMPCameraActivity;

/**
 * What the camera page does for the mini program's camera calls.
 */
public interface CameraActions {

    void takePicture(boolean fastMode, int maxSize, MMPCameraActivity.PhotoCallback callback);

    void setMarginTop(double value);

    void setFlashOn(boolean on);

    boolean isFlashOn();

    void setCameraFacing(int facing);

    int switchCamera();

    void focusAt(double x, double y);

    int getCameraState();
}
