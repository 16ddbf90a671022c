/*
 * Rescales the text sizes of a view tree from one of four font size levels to another. getScale
 * maps a level to a multiplier, and rescaleFontSize walks the tree, multiplying each TextView's
 * current pixel size by the ratio of the two multipliers. applyFontSize assumes the views are
 * currently laid out at MEDIUME. Because every call multiplies the existing size, the level passed
 * as the current one must really be the current level, or the scaling compounds.
 */
package com.sankuai.common.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontSizeUtils {

    private static final float SCALE_SMALL = 0.9f;
    private static final float SCALE_NORMAL = 1.0f;
    private static final float SCALE_LARGE = 1.1f;
    private static final float SCALE_EXTRA_LARGE = 1.2f;

    /**
     * Any value other than SMALL, LARGE or EXTRA_LARGE, including unknown ints, maps to 1.0, the
     * same as MEDIUME.
     */
    public static float getScale(final int fontSize) {
        float scale = SCALE_NORMAL;
        if (fontSize == FontSize.SMALL.getValue()) {
            scale = SCALE_SMALL;
        } else if (fontSize == FontSize.LARGE.getValue()) {
            scale = SCALE_LARGE;
        } else if (fontSize == FontSize.EXTRA_LARGE.getValue()) {
            scale = SCALE_EXTRA_LARGE;
        }
        return scale;
    }

    /**
     * For example, applying LARGE gives the ratio 1.1 / 1.0, so a 16px text becomes 17.6px.
     */
    public static void applyFontSize(View view, int fontSize) {
        rescaleFontSize(view, fontSize, FontSize.MEDIUME.getValue());
    }

    /*
     * Rescale the font size of the view to the other font size.
     * Text sizes are multiplied by the scale of originSize divided by the scale of changeSize.
     *
     * @param view  The root layout will be processed.
     * @param originSize The font size to apply.
     * @param changeSize The font size the view currently uses.
     */
    public static void rescaleFontSize(View view, final int originSize, final int changeSize) {
        // Equal levels skip all work. A root that is neither a TextView nor a ViewGroup is left
        // untouched.
        if (originSize != changeSize) {
            float originScale = getScale(originSize);
            float changeScale = getScale(changeSize);
            if (view instanceof TextView) {
                rescaleText((TextView) view, originScale, changeScale);
            } else if (view instanceof ViewGroup) {
                rescaleGroup((ViewGroup) view, originScale, changeScale);
            }
        }
    }

    private static void rescaleGroup(final ViewGroup viewGroup, final float fromScale,
             final float toScale) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            // Subclasses of TextView such as buttons and edit fields are rescaled too. Other
            // non-group views are skipped.
            if (child instanceof TextView) {
                rescaleText((TextView) child, fromScale, toScale);
            } else if (child instanceof ViewGroup) {
                rescaleGroup((ViewGroup) child, fromScale, toScale);
            }
        }
    }

    private static void rescaleText(final TextView textView, final float fromScale,
             final float toScale) {
        float oldSize = textView.getTextSize();
        float newSize = oldSize * fromScale / toScale;
        // getTextSize returns pixels, so the new size is set in PX units, which avoids applying
        // density scaling a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    /**
     * The int values 0 to 3 are what getScale and rescaleFontSize compare against.
     */
    public static enum FontSize {
        SMALL(0),
        MEDIUME(1),
        LARGE(2),
        EXTRA_LARGE(3);

        private int value;

        FontSize(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };
}
