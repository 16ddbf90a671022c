package com.meituan.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meituan.passport.R;

import java.util.Collection;

/**
 * Small helpers of the passport screens: theme colours, sizes and the soft keyboard.
 */
public final class Utils {

    private Utils() {
    }

    /** The theme's accent colour, the colour of the passport screens' actions. */
    public static int getThemeColor(Context context) {
        return getAttrColor(context, R.attr.colorAccent);
    }

    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    /** Colours the status bar: with the given colour, or with the theme's when it is null. */
    public static void initActivityStyle(Activity activity, Integer statusBarColor) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(statusBarColor != null ? statusBarColor
                : getAttrColor(activity, R.attr.colorPrimaryDark));
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Hides the keyboard of the given view, or of the activity's focused view when it is null. */
    public static void hideSoftInput(Context context, View view) {
        if (context == null) {
            return;
        }
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        hideSoftInput(activity, null);
    }

    public static void hideSoftInput(Fragment fragment) {
        if (fragment != null) {
            hideSoftInput(fragment.getActivity(), fragment.getView());
        }
    }
}
