package com.meituan.poi.camera.ui;

import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.sankuai.meituan.pai.util.PhotoUtil;
import com.sankuai.meituan.pai.util.Util;

import java.io.File;

/**
 * Handles one scan of a task's scene for the card scanner: the shot is stored as a JPEG in the
 * photo folder and handed to the task (onShot), then the caller's callback hears of the result or
 * error. After either it stops listening to the scanner.
 */
public abstract class ScanProcessor extends CameraCallback {
    private final CameraCallback callback;

    protected ScanProcessor(CameraCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int id, RecognizeResult result) {
        CardScannerManager.getInstance().removeCallback(this);
        String dir = PhotoUtil.getPhotoDirPath();
        if (result != null && result.image != null && dir != null) {
            File file = Util.saveBitmap(dir, fileName(System.currentTimeMillis()), result.image);
            if (file != null) {
                onShot(file.getAbsolutePath());
            }
        }
        if (callback != null) {
            callback.onResult(id, result);
        }
    }

    @Override
    public void onError(int id, String error) {
        CardScannerManager.getInstance().removeCallback(this);
        if (callback != null) {
            callback.onError(id, error);
        }
    }

    /** The shot's file name, without ".jpg". */
    protected String fileName(long time) {
        return String.valueOf(time);
    }

    /** The shot stored at path belongs to the task. */
    protected void onShot(String path) {
    }
}
