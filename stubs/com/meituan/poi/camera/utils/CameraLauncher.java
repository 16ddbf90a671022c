/*
 * Stand-in for the poi camera library's launcher (outside code that no registry serves): it opens
 * the card scanner's camera screen for the config; the shot is stored (at the manager's image path,
 * else in the cache) and kept in the AntiCheatManager before the caller's callback hears of it.
 */
package com.meituan.poi.camera.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.ScannerContext;
import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.MultiInspectResult;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.meituan.poi.camera.CameraManager;
import com.meituan.poi.camera.anticheat.AntiCheatBin;
import com.meituan.poi.camera.anticheat.AntiCheatManager;
import com.meituan.poi.camera.ui.CameraCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CameraLauncher {
    private static final CardScannerManager.ScanCallback STORE = new CardScannerManager.ScanCallback() {
        @Override
        public void onResult(int result, RecognizeResult recognizeResult) {
            AntiCheatBin bin = new AntiCheatBin();
            if (recognizeResult != null && recognizeResult.image != null) {
                String path = CameraManager.getInstance().getImagePath();
                File file = path != null ? new File(path)
                        : new File(ScannerContext.context.getCacheDir(), "poi_camera_" + ImageInspector.generateId() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    recognizeResult.image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    bin.setBitmap(recognizeResult.image);
                    bin.setImgPath(file.getAbsolutePath());
                    bin.setImgSuccess(true);
                } catch (IOException e) {
                    CameraLog.e("CameraLauncher", "store shot: " + e.getMessage());
                }
            }
            AntiCheatManager.getInstance().setAntiCheatBin(bin);
        }

        @Override
        public void onError(int code, String msg) {
            AntiCheatManager.getInstance().setAntiCheatBin(null);
        }
    };

    private CameraLauncher() {
    }

    public static void launch(CameraCallback callback, Activity activity, ScanConfig config) {
        CardScannerManager.getInstance().addCallback(STORE);
        CardScannerManager.getInstance().addCallback(callback);
        CardScannerManager.getInstance().startScan(activity, config);
    }

    /** The quality check of the shot: its code, message and type; empty when none was made. */
    public static JSONObject buildDetectInfo(AntiCheatBin bin) {
        JSONObject info = new JSONObject();
        MultiInspectResult result = bin.getQualityDetectInfo();
        if (result != null) {
            try {
                info.put("code", result.code);
                info.put("message", result.message);
                info.put("type", result.type);
            } catch (JSONException e) {
                CameraLog.e("CameraLauncher", e.getMessage());
            }
        }
        return info;
    }
}
