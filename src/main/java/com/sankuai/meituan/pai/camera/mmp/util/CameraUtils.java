package com.sankuai.meituan.pai.camera.mmp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.sankuai.meituan.pai.util.ImageNewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The camera page's helpers: a status as the map an event to the page carries, and a shot saved
 * as a JPEG file.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    /** The object's keys with their values; nested objects become maps and arrays lists. */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value;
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
