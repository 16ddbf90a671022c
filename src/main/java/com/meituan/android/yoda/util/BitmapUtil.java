/*
 * Tints bitmaps and drawables and builds or copies drawables for state-based button backgrounds.
 * tintBitmap paints into a fresh bitmap. createColorStateDrawable builds a ColorStateList and
 * passes it through the tint overloads, which all end in the four-argument tint that wraps the
 * drawable with DrawableCompat. copyDrawable returns a separate, mutated instance, so that tinting
 * the copy leaves drawables that share its constant state unchanged.
 */
package com.meituan.android.yoda.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;

public class BitmapUtil {

    // 给Bitmap上色
    public static Bitmap tintBitmap(Bitmap bitmap, int tintColor) {
        if (bitmap == null) {
            return null;
        }
        // The source bitmap is not modified; the result is a new bitmap with the same width,
        // height and config.
        Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its color. Every opaque pixel
        // becomes tintColor, transparent pixels stay transparent, and a half-transparent pixel
        // becomes tintColor at half alpha.
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return dstBitmap;
    }

    // selectorPressedColor：按钮按下状态的颜色
    // selectorNormalColor：普通状态&可用时的颜色
    // selectorNotAvailableColor：不可用时的颜色
    public static Drawable createColorStateDrawable(int selectorPressedColor,
                                                    int selectorNormalColor,
                                                    int selectorNotAvailableColor) {
        // ColorStateList picks the first state set that matches, so the order matters. Enabled and
        // pressed gives the pressed color, enabled alone gives the normal color, and the empty set
        // matches anything left, such as a disabled view, even a pressed one.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{
                selectorPressedColor,
                selectorNormalColor,
                selectorNotAvailableColor
        };
        ColorStateList myColorStateList = new ColorStateList(states, colors);  // 创建一个颜色状态列表
        // The ColorDrawable has no color of its own; the tint list supplies the visible color for
        // each state, and the result is null if tinting fails.
        Drawable myDrawable = new ColorDrawable();
        myDrawable = tint(myDrawable, myColorStateList);
        return myDrawable;
    }

    public static Drawable copyDrawable(Drawable src) {
        if (src == null) {
            return null;
        }
        // A drawable without a constant state can't be cloned this way, so the caller gets null
        // and must handle it.
        Drawable.ConstantState oldConstantState = src.getConstantState();
        if (oldConstantState == null) {
            return null;
        }
        Drawable newDrawable = oldConstantState.newDrawable();
        if (newDrawable == null) {
            return null;
        }
        // mutate gives the copy its own state, so changing its tint or alpha won't reach other
        // drawables built from the same constant state.
        return newDrawable.mutate();
    }

    public static Drawable tint(Drawable d, @ColorInt int tint) {
        return tint(d, ColorStateList.valueOf(tint));
    }

    public static Drawable tint(Drawable d, @ColorInt int tint, PorterDuff.Mode tintMode) {
        return tint(d, ColorStateList.valueOf(tint), tintMode);
    }

    public static Drawable tint(Drawable d, ColorStateList tint) {
        return tint(d, tint, null);
    }

    public static Drawable tint(Drawable d,
                                ColorStateList tint,
                                PorterDuff.Mode tintMode) {
        // Returns the wrapped drawable, not d, so callers must use the return value. It is null
        // when d is null or when any throwable is raised while wrapping or tinting.
        Drawable result = null;
        try {
            if (d != null) {
                Drawable wrapped = DrawableCompat.wrap(d);
                // A null mode leaves the drawable's existing tint mode in place.
                if (tintMode != null) {
                    DrawableCompat.setTintMode(wrapped, tintMode);
                }
                DrawableCompat.setTintList(wrapped, tint);
                result = wrapped;
            }
        } catch (Throwable throwable) {

        }
        return result;
    }
}
