package com.meituan.poi.camera.ui;

import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;

/**
 * What the poi camera tells its caller. The scanner's result and error come in as onResult and
 * onError, which hand on to onRecognizeSuccess and onRecognizeFail; a caller overrides the ones it
 * needs.
 */
public abstract class CameraCallback implements CardScannerManager.ScanCallback {

    public void onStart() {
    }

    @Override
    public void onResult(int id, RecognizeResult result) {
        onRecognizeSuccess(id, result);
    }

    @Override
    public void onError(int id, String error) {
        onRecognizeFail(id, error);
    }

    public void onPause() {
    }

    public void onFinish() {
    }

    public void onRecognizeSuccess(int resultType, RecognizeResult result) {
    }

    public void onRecognizeFail(int errCode, String msg) {
    }

    public void onCameraOpen() {
    }

    public void onCameraClose() {
    }

    public void onCancel() {
    }
}
