/*
 * Stand-in for the poi camera library's image check (outside code that no registry serves; its
 * detectors are native): it loads a picture from the web, and checks a picture for the config's
 * scan type: a picture with pixels passes (code 0), an empty one fails (code -1).
 */
package com.meituan.poi.camera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meituan.android.edfu.cardscanner.config.ScanConfig;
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
        MultiInspectResult result = new MultiInspectResult();
        result.image = bitmap;
        result.type = config.getScanType();
        boolean empty = bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
        result.code = empty ? -1 : 0;
        result.message = empty ? "empty image" : "";
        taskConfig.onResult(result);
    }
}
