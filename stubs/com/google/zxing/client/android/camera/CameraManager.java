// Stand-in for the ZXing Barcode Scanner app's camera manager (not served by any registry): the
// device's camera is not driven here; the torch setting is kept and reported to the capture screen.
package com.google.zxing.client.android.camera;

import com.google.zxing.client.android.CaptureActivity;

public final class CameraManager {

    private final CaptureActivity activity;
    private boolean torchOn;

    public CameraManager(CaptureActivity activity) {
        this.activity = activity;
    }

    public synchronized void setTorch(boolean newSetting) {
        if (newSetting != torchOn) {
            torchOn = newSetting;
            activity.onTorchStatusChanged(newSetting);
        }
    }
}
