package com.sankuai.meituan.review.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Picture helpers of the picker's screens.
 */
public class ReviewImageUtils {

    /**
     * A PNG may hold transparency, so it is decoded with alpha; any other picture in 16-bit colour,
     * which halves its memory.
     */
    public static DecodeFormat getQualityOption(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        if (path != null && path.toLowerCase().endsWith(".png")) {
            return DecodeFormat.PREFER_ARGB_8888;
        }
        return DecodeFormat.PREFER_RGB_565;
    }

    /**
     * Shrinks the bitmap, keeping its proportions, until it fits maxWidth x maxHeight; one that fits
     * already is handed back as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
