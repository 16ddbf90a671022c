package com.sankuai.meituan.pai.opencamera.paicamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.meituan.poi.camera.anticheat.CaptureParams;
import com.meituan.poi.camera.anticheat.ImageBin;
import com.meituan.poi.camera.anticheat.MultiImgManager;
import com.meituan.poi.camera.ui.CameraCallback;
import com.sankuai.meituan.pai.location.RealTimeLocation;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The normal camera of a task: the scanner's camera screen on the config. A capture session starts
 * (MultiImgManager state 1, no shots); the shot is stored at the capture's image path and becomes,
 * placed where the device is, the session's one PaiImageBin before the listener hears of it. With the task's distance check, a
 * shot taken farther than its distance from the task's location (when the task has one) is refused.
 */
public final class PaiCamera {

    private PaiCamera() {
    }

    public static void open(final CameraCallback listener, final Activity activity, ScanConfig config,
                            final CaptureParams params, final PaiTaskInfo taskInfo) {
        MultiImgManager.getInstance().setState(1);
        MultiImgManager.getInstance().setImageBins(new ArrayList<ImageBin>());
        CardScannerManager.getInstance().addCallback(new CardScannerManager.ScanCallback() {
            @Override
            public void onResult(int result, RecognizeResult recognizeResult) {
                CardScannerManager.getInstance().removeCallback(this);
                if (tooFar(activity, taskInfo)) {
                    listener.onError(-1, "too far from the task");
                    return;
                }
                if (recognizeResult == null || recognizeResult.image == null
                        || !store(recognizeResult.image, params.getImagePath())) {
                    listener.onError(-1, "return empty picture");
                    return;
                }
                PaiImageBin bin = new PaiImageBin();
                bin.setImgPath(params.getImagePath());
                bin.setImgSuccess(true);
                bin.setLocation(new MtLocation(RealTimeLocation.getInstance(activity).getLocation()));
                List<ImageBin> bins = new ArrayList<>();
                bins.add(bin);
                MultiImgManager.getInstance().setImageBins(bins);
                listener.onResult(result, recognizeResult);
            }

            @Override
            public void onError(int code, String msg) {
                CardScannerManager.getInstance().removeCallback(this);
                listener.onError(code, msg);
            }
        });
        CardScannerManager.getInstance().startScan(activity, config);
    }

    private static boolean tooFar(Activity activity, PaiTaskInfo taskInfo) {
        Location task = taskInfo.location;
        if (!taskInfo.checkDistance || task == null || task.getLatitude() == 0 || task.getLongitude() == 0) {
            return false;
        }
        return RealTimeLocation.getInstance(activity).getLocation().distanceTo(task) > taskInfo.distance;
    }

    private static boolean store(Bitmap image, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            return image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
