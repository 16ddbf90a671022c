package com.meituan.poi.camera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.edfu.cardscanner.config.ScannerConfig;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.MultiInspectResult;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.TaskConfig;

/**
 * Stand-in for the poi camera library's image inspector. The real one runs the card scanner's
 * native quality model (edfu's JNICardInspect with its model files), which no file or registry
 * gives; this one answers each picture, on the main thread, with a result that says no inspection
 * ran (code -1).
 */
public class ImageInspector {

    public static void inspect(Activity activity, ScannerConfig config, Bitmap bitmap, TaskConfig callback) {
        final MultiInspectResult result = new MultiInspectResult();
        result.image = bitmap;
        result.type = config.getBusinessType();
        result.code = -1;
        result.message = "no inspection model";
        new Handler(Looper.getMainLooper()).post(() -> callback.onInspectResult(result));
    }
}
