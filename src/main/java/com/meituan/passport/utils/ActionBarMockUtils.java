/*
 * Builds an ActionBarMockStyle for an activity by starting from the library's own resource
 * defaults and then replacing fields with what the current theme supplies. createStyle calls the
 * four private readers in turn; the background and title readers first resolve actionBarStyle and
 * read from that style, and the title readers go one step further into its titleTextStyle
 * appearance. Any Throwable along the way discards partial results and returns a fresh default
 * style.
 */
package com.meituan.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.util.TypedValue;

import com.meituan.passport.R;

/**
 * 从当前主题读取 ActionBar 的样式，读取失败时使用默认样式
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ActionBarMockUtils {
    public static ActionBarMockStyle createStyle(Activity activity) {
        ActionBarMockStyle style;
        try {
            // Defaults come first so each reader only has to override what the theme actually
            // defines.
            style = new ActionBarMockStyle(activity);
            Drawable drawable = resolveBackground(activity);
            if (drawable != null) {
                style.background = drawable;

            }

            drawable = getHomeIndicator(activity);
            if (drawable != null) {
                style.homeIndicator = drawable;
            }

            // Title color overwrites the default unconditionally; the sizes replace the defaults
            // only when the theme supplies a non-zero value.
            int size = getActionBarSize(activity);
            if (size > 0) {
                style.actionBarSize = size;
            }
            style.titleColor = getTitleColor(activity);
            size = getTitleSize(activity);
            if (size > 0) {
                style.textSize = size;
            }
        } catch (Throwable t) {
            // A failure in any reader throws away values already copied in, so the caller gets
            // either theme values where available or an entirely default style.
            style = new ActionBarMockStyle(activity);
        }
        return style;
    }


    private static Drawable resolveBackground(Activity activity) {
        //actionBarStyle #window:actionBarStyle
        //background drawable 获取颜色色彩
        final TypedValue outValue = new TypedValue();
        // With resolveRefs true, references are followed so resourceId names the action bar style
        // whose background is read.
        activity.getTheme().resolveAttribute(R.attr.actionBarStyle, outValue, true);
        TypedArray array = null;
        try {
            array = activity.getTheme().obtainStyledAttributes(outValue.resourceId, new int[]{
                    R.attr.background
            });

            // getDrawable returns null when the style has no background, which createStyle treats
            // as keeping the default.
            return array.getDrawable(0);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
    }

    private static int getActionBarSize(Activity activity) {
        TypedArray array = null;
        try {
            array = activity.getTheme().obtainStyledAttributes(new int[]{
                    R.attr.actionBarSize,
            });

            // A missing attribute yields 0, which the size > 0 check in createStyle turns into
            // keeping the default.
            return array.getDimensionPixelSize(0, 0);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
    }

    private static int getTitleColor(Activity activity) {
        // actionBarStyle#android:textColor
        TypedArray array = null;
        final TypedValue outValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.actionBarStyle, outValue, true);
        TypedArray typedArray = null;
        try {
            typedArray = activity.getTheme().obtainStyledAttributes(
                    outValue.resourceId, new int[]{
                            R.attr.titleTextStyle
                    });
            // Falls back to the library's own title appearance when the action bar style sets no
            // titleTextStyle.
            int textAppearanceResId = typedArray.getResourceId(0, R.style.PassportTextAppearance_ActionBar_Title);
            array = activity.getTheme().obtainStyledAttributes(textAppearanceResId,
                    new int[]{
                            android.R.attr.textColor
                    });
            // White is used when the appearance defines no textColor, matching the default in
            // ActionBarMockStyle.
            int color = array.getColor(0, activity.getResources().getColor(android.R.color.white));
            return color;
        } finally {
            // Both arrays are recycled here, each only if its obtainStyledAttributes call got as
            // far as assigning it.
            if (typedArray != null) {
                typedArray.recycle();
            }

            if (array != null) {
                array.recycle();
            }

        }
    }

    private static int getTitleSize(Activity activity) {
        TypedArray array = null;
        TypedArray typedArray = null;
        try {


            final TypedValue outValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.actionBarStyle, outValue, true);
            typedArray = activity.getTheme().obtainStyledAttributes(outValue.resourceId,
                    new int[]{
                            R.attr.titleTextStyle
                    });

            int textAppearanceResId = typedArray.getResourceId(0, R.style.PassportTextAppearance_ActionBar_Title);

            array = activity.getTheme().obtainStyledAttributes(textAppearanceResId,
                    new int[]{
                            android.R.attr.textSize
                    });
            // Returns 0 when the appearance sets no textSize, so the default size is kept; e.g. a
            // 16sp textSize on a 3x-density screen at font scale 1 comes back as 48 pixels.
            return array.getDimensionPixelSize(0, 0);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }

            if (array != null) {
                array.recycle();
            }
        }
    }

    private static Drawable getHomeIndicator(Activity activity) {
        TypedArray array = null;
        try {
            array = activity.getTheme().obtainStyledAttributes(new int[]{
                    R.attr.homeAsUpIndicator
            });

            // Reads homeAsUpIndicator from the theme itself, not from actionBarStyle; null means
            // the bundled back arrow stays.
            return array.getDrawable(0);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
    }

    public static class ActionBarMockStyle {

        public Drawable background;
        public Drawable homeIndicator;
        public int actionBarSize;
        public int textSize;
        public int titleColor;

        /**
         * Loads every field from the library's bundled resources; these are the values any field
         * keeps when the theme gives nothing usable.
         */
        public ActionBarMockStyle(Context context) {
            Resources resources = context.getResources();
            background = resources.getDrawable(R.color.passport_meituan_color);
            homeIndicator = resources.getDrawable(R.drawable.passport_actionbar_back);
            actionBarSize = resources.getDimensionPixelSize(R.dimen.passport_action_bar_size);
            textSize = resources.getDimensionPixelSize(R.dimen.passport_text_size_h18);
            titleColor = resources.getColor(android.R.color.white);
        }
    }

}
