package com.meituan.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;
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

    /** The picture cut to a circle of the given size, with a border of borderWidth pixels left out. */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int size, int borderWidth) {
        int inner = Math.max(1, size - 2 * borderWidth);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, inner, inner, true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(output);
        canvas.translate(borderWidth, borderWidth);
        canvas.drawCircle(inner / 2f, inner / 2f, inner / 2f, paint);
        return output;
    }

    /** The string of the resource with the arguments put in. */
    public static CharSequence getFormattedText(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** The hint of the field in the given text size (sp), whatever size its text has. */
    public static void setHintText(EditText editText, String hint, int textSizeSp) {
        SpannableString span = new SpannableString(hint);
        span.setSpan(new AbsoluteSizeSpan(textSizeSp, true), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(span);
    }
}
