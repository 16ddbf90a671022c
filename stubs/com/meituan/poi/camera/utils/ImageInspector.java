/*
 * Stand-in for the poi camera library's image check (outside code that no registry serves; its
 * detectors are native): it loads a picture from the web, and checks a picture for the config's
 * scan type: a picture with pixels passes (code 0), an empty one fails (code -1).
 */
package com.meituan.poi.camera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.config.ScannerConfig;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.MultiInspectResult;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.TaskConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public final class ImageInspector {
    private ImageInspector() {
    }

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The turn, in degrees clockwise, that an EXIF orientation asks for (0 for any other value). */
    public static int getRotationDegree(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Null when the picture can't be had. */
    public static Bitmap loadImage(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            CameraLog.e("ImageInspector", "load " + url + ": " + e.getMessage());
            return null;
        }
    }

    public static void inspect(Activity activity, ScanConfig config, Bitmap bitmap, TaskConfig taskConfig) {
        taskConfig.onResult(check(bitmap, config.getScanType()));
    }

    /** The other caller's form: the result comes through onInspectResult, on the main thread. */
    public static void inspect(Activity activity, ScannerConfig config, Bitmap bitmap, TaskConfig taskConfig) {
        MultiInspectResult result = check(bitmap, config.getBusinessType());
        new Handler(Looper.getMainLooper()).post(() -> taskConfig.onInspectResult(result));
    }

    private static MultiInspectResult check(Bitmap bitmap, int type) {
        MultiInspectResult result = new MultiInspectResult();
        result.image = bitmap;
        result.type = type;
        boolean empty = bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
        result.code = empty ? -1 : 0;
        result.message = empty ? "empty image" : "";
        return result;
    }
}
