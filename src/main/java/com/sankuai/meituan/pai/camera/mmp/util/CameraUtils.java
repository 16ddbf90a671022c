package com.sankuai.meituan.pai.camera.mmp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.mtflutterknb.KNBBridgeStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * The camera page's helpers: a status as the map an event to the page carries, and a shot saved
 * as a JPEG file.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    /** The object's keys with their values, as the Flutter bridge converts a JSON object. */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        return KNBBridgeStrategy.convertToMap(json);
    }

    /**
     * Writes the bitmap to path as a JPEG, its longer side scaled down to maxSize when maxSize is
     * positive and smaller; the bitmap is recycled. Returns the path, or "" when it could not be
     * written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String path, int maxSize) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = bitmap;
        if (maxSize > 0 && longer > maxSize) {
            float scale = (float) maxSize / longer;
            out = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (out != bitmap) {
                bitmap.recycle();
            }
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return ImageNewUtils.saveData(path, out);
    }
}
