/*
 * Converts between dp and px with the system display density, and compares two bitmap descriptors
 * by pixel content.
 */
package com.meituan.qcs.qcsfluttermap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;

public class PhoneUtils {
    public static int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest integer: 10 dp at density 2.75 gives
        // 27.5 + 0.5, cast to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float pxToDp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * Identity, including both null, counts as equal and one null as different; otherwise both are
     * resolved to Bitmaps and compared with sameAs.
     */
    public static boolean isSameBitmap(Context context, BitmapDescriptor d1, BitmapDescriptor d2) {
        if (d1 == d2){
            return true;
        }

        if (d1 == null || d2 == null) {
            return false;
        }

        Bitmap b1 = d1.getBitmap(context);
        Bitmap b2 = d2.getBitmap(context);
        if (b1 == b2) {
            return true;
        }
        if (b1 == null || b2 == null) {
            return false;
        }
        return b1.sameAs(b2);
    }
}
