package com.meituan.passport.utils;

import com.meituan.passport.PassportConfig;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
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
        return getAttrColor(context, attr, 0);
    }

    /** The colour that the theme gives the attribute, or defaultColor when it gives none. */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, defaultColor);
        } finally {
            array.recycle();
        }
    }

    /** A character outside one byte (a Chinese one, for one), which counts twice in a name's length. */
    public static boolean isDoubleByteChar(char c) {
        return c > 0xFF;
    }

    /** A code as the server sends it: 4 or 6 digits, as the settings give. */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("\\d{" + (PassportConfig.getCodeLength() == 4 ? 4 : 6) + "}");
    }

    /** A mobile number of the mainland: 11 digits, the first a 1. */
    public static boolean isMobileNumber(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    /** Text in the first colour when checked (a step done or shown), else in the second. */
    public static ColorStateList createCheckedColorStateList(int checkedColor, int normalColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checkedColor, normalColor});
    }

    /** A tint in the first colour when selected (a term agreed to), else in the second. */
    public static ColorStateList createSelectedColorStateList(int selectedColor, int normalColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selectedColor, normalColor});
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

    /** The number with zeros in front up to the given length ("1234" and 6 give "001234"); null gives "". */
    public static String fillZero(String number, int length) {
        StringBuilder builder = new StringBuilder(number == null ? "" : number);
        while (builder.length() > 0 && builder.length() < length) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /** The height of the system navigation bar at the screen's bottom, 0 where the system has none. */
    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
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

    /** The launcher icon of the installed app as a picture (the default app icon when it is not installed). */
    public static Bitmap getAppIconBitmap(Context context, String packageName) {
        android.graphics.drawable.Drawable icon;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            icon = context.getPackageManager().getDefaultActivityIcon();
        }
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    /** The picture with its corners rounded by the radius, with a border of borderWidth pixels left out. */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius, int borderWidth) {
        int width = Math.max(1, bitmap.getWidth() - 2 * borderWidth);
        int height = Math.max(1, bitmap.getHeight() - 2 * borderWidth);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(bitmap, width, height, true),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(output);
        canvas.translate(borderWidth, borderWidth);
        canvas.drawRoundRect(new android.graphics.RectF(0, 0, width, height), radius, radius, paint);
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
