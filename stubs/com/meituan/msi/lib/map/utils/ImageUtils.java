/*
 * Stand-in for the MSI container's map utilities (ImageUtils), not in the program: loads a picture that a
 * page's script names into a target, and scales bitmaps.
 */
package com.meituan.msi.lib.map.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.meituan.msi.lib.map.api.MapContext;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class ImageUtils {

    private final Context context;

    private ImageUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageUtils getInstance(Context context) {
        return new ImageUtils(context);
    }

    /** The path is a URL or a file path; the tag names the use in logs. */
    public void loadBitmap(MapContext mapContext, String path, String tag, Target target) {
        Picasso.with(context).load(path).into(target);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
