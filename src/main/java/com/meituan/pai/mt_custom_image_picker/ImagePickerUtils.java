package com.meituan.pai.mt_custom_image_picker;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers of the image picker plugin. */
final class ImagePickerUtils {

    private ImagePickerUtils() {
    }

    static boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The answer the Flutter side reads: one {"path": path} entry, or null when there is no picture. */
    static List<Map<String, Object>> toResultList(String path) {
        if (path == null) {
            return null;
        }
        List<Map<String, Object>> results = new ArrayList<>();
        Map<String, Object> entry = new HashMap<>();
        entry.put("path", path);
        results.add(entry);
        return results;
    }
}
