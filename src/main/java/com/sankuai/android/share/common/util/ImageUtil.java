/*
 * Small image helpers for sharing. They strip a "/w.h/" size segment from image URLs, fetch a
 * local image URL for a bitmap through a dispatched service call, write a bitmap to a JPEG file in
 * app storage, and convert dip values to pixels. The methods share no state and can be called in
 * any order.
 */
package com.sankuai.android.share.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.nom.lyingkit.LyingkitKernelImpl;
import com.meituan.android.nom.lyingkit.LyingkitZone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageUtil {

    public static final String IMAGE_URL = "http://p1.cdn.example/mmc/__32063339__5800600.png";
    private static final String WH_PLACEHOLDER = "/w.h/";

    /**
     * Replaces every "/w.h/" with a single "/", so "a/w.h/b.png" becomes "a/b.png". Null or empty
     * input gives "" rather than null, so callers never receive null.
     */
    public static String removeSizePlaceholder(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        return url.replace(WH_PLACEHOLDER, "/");
    }

    /**
     * Passes context and bitmap to LyingkitKernelImpl.invoke under the
     * "share_utilService_getLocalImageUrl" key. The result is returned only when it is a String;
     * anything else, null included, becomes "".
     */
    public static String getLocalImageUrl(Context context, Bitmap bitmap) {
        LyingkitZone zone = new LyingkitZone("share", "5.23.8", null, "1");
        Object obj = LyingkitKernelImpl.invoke(zone, "share_utilService_getLocalImageUrl", context, bitmap);
        return obj instanceof String ? (String) obj : "";
    }

    //保存图片到sd卡上
    private static String saveBitmapToFile(Context context, Bitmap bitmap) {
        // Returns null without touching disk when the context or bitmap is missing, or when
        // external storage is not mounted.
        if (context == null || bitmap == null || !Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File rootDir = CIPStorageCenter.getStorageDirectory(context, "homepage_share", "", CIPStorageConfig.DEFAULT_CONFIG);
        if (!rootDir.exists()) {
            try {
                rootDir.mkdirs();
            } catch (Exception ex) {
                return null;
            }
        }
        // The name is "shareimg_", then the current time in milliseconds as hex, then ".jpg", so a
        // time of 255 ms gives "shareimg_ff.jpg". Two saves in the same millisecond target the
        // same file.
        String fileName = String.format("%s_%s%s", "shareimg", Long.toHexString(new Date().getTime()), ".jpg");
        File imgFile = new File(rootDir, fileName);
        if (!imgFile.exists()) {
            try {
                imgFile.createNewFile();
            } catch (Exception ex) {
                return null;
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);

            // Writes JPEG at quality 70. The absolute path is returned only after the stream is
            // flushed, and any exception while writing gives null instead.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            return imgFile.getAbsolutePath();
        } catch (Exception ex) {
            return null;
        } finally {
            // The stream is closed on every path. A close failure is ignored, so it cannot replace
            // the returned path.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static int dipToPx(final Context context, float dipValue) {
        if (context == null || context.getResources() == null) {
            return 0;
        }
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dip at
        // density 1.5 is 4.5, plus 0.5 gives 5.0, which truncates to 5 px. A null context or null
        // resources gives 0.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
