/*
 * Static helpers shared by the library: factories for retrofit Error objects that all carry code
 * 1210000 with a fixed or derived message, resource and unit lookups through an application
 * Context stored by init, lenient number parsing, snackbar display, phone and digit checks, URL
 * encoding and decoding, and a list of task activity names. init must run before the resource
 * helpers are used. Until it does, dpToPx and spToPx return 0 and the Safe and 2-suffixed getters
 * fall back to 0, null or "". Many helpers swallow exceptions and return a default instead of
 * throwing.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.gson.Gson;
import com.meituan.android.yoda.R;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");
    /**
     * Holds the application context rather than the caller's, so keeping it in a static field does
     * not keep an Activity alive. It is volatile so that a value set by init on one thread is seen
     * by the others.
     */
    private static volatile Context appContext;

    /**
     * Uses toString, so for a Throwable the message includes the exception class name, unlike
     * errorFrom, which takes only the localized message.
     */
    public static com.meituan.android.yoda.retrofit.Error networkError(Object error) {
        com.meituan.android.yoda.retrofit.Error networkError = new com.meituan.android.yoda.retrofit.Error();
        networkError.code = 1210000;
        networkError.message = error == null ? "网络异常" : error.toString();
        return networkError;
    }

    public static com.meituan.android.yoda.retrofit.Error errorFrom(Throwable error) {
        com.meituan.android.yoda.retrofit.Error errorInstance = new com.meituan.android.yoda.retrofit.Error();
        errorInstance.code = 1210000;
        errorInstance.message = error == null ? "网络异常" : error.getLocalizedMessage();
        return errorInstance;
    }

    public static com.meituan.android.yoda.retrofit.Error dataParseError() {
        com.meituan.android.yoda.retrofit.Error parseError = new com.meituan.android.yoda.retrofit.Error();
        parseError.code = 1210000;
        parseError.message = "数据解析异常";
        return parseError;
    }

    public static com.meituan.android.yoda.retrofit.Error imageError() {
        com.meituan.android.yoda.retrofit.Error imageError = new com.meituan.android.yoda.retrofit.Error();
        imageError.code = 1210000;
        imageError.message = "图片获取失败";
        return imageError;
    }

    public static com.meituan.android.yoda.retrofit.Error contextError() {
        com.meituan.android.yoda.retrofit.Error contextError = new com.meituan.android.yoda.retrofit.Error();
        contextError.code = 1210000;
        contextError.message = "上下文异常";
        return contextError;
    }

    public static com.meituan.android.yoda.retrofit.Error noActivityError() {
        com.meituan.android.yoda.retrofit.Error noActivityError = new com.meituan.android.yoda.retrofit.Error();
        noActivityError.code = 1210000;
        noActivityError.message = "页面已关闭";
        return noActivityError;
    }

    /**
     * The image path of a captcha answer's "Picinfo" header (URL-encoded); null without one.
     */
    public static String parsePicInfo(String picInfo) {
        // A null or empty value gives null here, rather than the "" that urlDecode returns for
        // null.
        return TextUtils.isEmpty(picInfo) ? null : urlDecode(picInfo);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns 0 until init has run. For example, at density 3.0 dpToPx(20) gives 60.
     */
    public static float dpToPx(float dp) {
        if (null == appContext) {
            return 0;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                appContext.getResources().getDisplayMetrics());
    }

    public static float spToPx(float sp) {
        if (null == appContext) {
            return 0;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp,
                appContext.getResources().getDisplayMetrics());
    }

    /**
     * Rounds up so a fractional result never shrinks a size: at density 1.5, 10 dp gives 15.0 and
     * stays 15, while 11 dp gives 16.5 and becomes 17.
     */
    public static int dpToPxCeil(float dp) {
        return (int) Math.ceil(dpToPx(dp));
    }

    /**
     * Any failure, including init not having run, yields 0, which is fully transparent.
     */
    public static int getColorSafe(@ColorRes int colorResId) {
        int color = 0;
        try {
            color = ContextCompat.getColor(appContext, colorResId);
        } catch (Throwable e) {
            // ignored
        }
        return color;
    }

    public static float getDimension2(@DimenRes int dimen) {
        float result = 0;
        try {
            result = appContext.getResources().getDimension(dimen);
        } catch (Throwable e) {
            // ignored
        }
        return result;
    }

    public static int getDimensionPixelOffset2(@DimenRes int dimen) {
        int result = 0;
        try {
            result = appContext.getResources().getDimensionPixelOffset(dimen);
        } catch (Throwable e) {
            // ignored
        }
        return result;
    }

    public static Drawable getDrawableSafe(@DrawableRes int resId) {
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(appContext, resId);
        } catch (Throwable e) {
            // ignored
        }
        return drawable;
    }

    /**
     * Never returns null: a missing resource or an unset context gives "".
     */
    public static String getStringSafe(@StringRes int stringId) {
        String string = null;
        try {
            string = appContext.getResources().getString(stringId);
        } catch (Throwable e) {
            //ignored
        }
        return string == null ? "" : string;
    }

    /**
     * On null or unparseable input it returns the fixed fallback -2.147483647E09, which parseInt
     * casts to -2147483647.
     */
    public static double parseDouble(String value) {
        double v = -2.147483647E09;
        try {
            v = Double.parseDouble(value);
        } catch (Throwable e) {
            // ignore
        }
        return v;
    }

    public static double parseDoubleOr(String value, double other) {
        double result = other;
        try {
            result = Double.parseDouble(value);
        } catch (Throwable e) {
            // ignore
        }
        return result;
    }

    /**
     * Trims, parses as a double and truncates toward zero, so "12.9" gives 12 and " -3.5 " gives
     * -3. Null gives -1, while an unparseable string gives the parseDouble fallback cast to int.
     */
    public static int parseInt(String value) {
        return null == value ? -1 : (int) parseDouble(value.trim());
    }

    public static String toJson2(List jsonElements) {
        return new Gson().toJson(jsonElements);
    }

    /**
     * Same truncation as parseInt, but any failure, including null, yields other.
     */
    public static int parseIntOr(String value, int other) {
        return null == value ? other : (int) parseDoubleOr(value.trim(), other);
    }

    /**
     * The Activity overloads skip dead activities and resolve the android.R.id.content view. The
     * resource-id overloads go through getStringSafe, so an unresolved id gives "" and nothing is
     * shown.
     */
    @UiThread
    public static void showSnackbar(@NonNull Activity activity, @StringRes int resId) {
        if (ViewUtil.isActivityDead(activity)) {
            return;
        }
        View view = activity.findViewById(android.R.id.content);
        showSnackbar(view, resId);
    }

    @UiThread
    public static void showSnackbar(@NonNull View view, @StringRes int resId) {
        String message = getStringSafe(resId);
        showSnackbar(view, message);
    }

    @UiThread
    public static void showSnackbar(@NonNull Activity activity, @NonNull String message) {
        if (ViewUtil.isActivityDead(activity)) {
            return;
        }
        View view = activity.findViewById(android.R.id.content);
        showSnackbar(view, message);
    }

    /**
     * Every overload ends here. It drops empty messages, null views or contexts, and views whose
     * Activity is finishing or destroyed, then shows a snackbar with duration argument 1500, a
     * #333333 background, white text and rounded corners. Any failure from the builder is ignored.
     */
    @UiThread
    public static void showSnackbar(@NonNull View view, @NonNull String message) {
        if (TextUtils.isEmpty(message)
                || view == null
                || view.getContext() == null
                || (view.getContext() instanceof Activity
                && ViewUtil.isActivityDead((Activity) view.getContext()))) {
            return;
        }
        try {
            new SnackbarBuilder(view, message, 1500)
                    .setBackgroundColor(Color.parseColor("#333333"))
                    .setTextColor(Color.WHITE)
                    .setCornerRadius(12.0F)
                    .show();
        } catch (Throwable e) {
            // ignored
        }
    }

    public static String getVersion() {
        return "1.6.2";
    }

    /**
     * Reads the boolean yoda_switch attribute from a view's XML attributes and defaults to false
     * when it is absent or unreadable.
     */
    public static boolean isSwitchEnabled(Context context, AttributeSet attrs) {
        SafeTypedArray a = SafeTypedArray.obtain(context, attrs, R.styleable.YodaXmlConfig);
        boolean flag = a.getBoolean(R.styleable.YodaXmlConfig_yoda_switch, false);
        a.recycle();
        return flag;
    }

    /**
     * Sums the lengths of all digit runs and compares that with the total length. For example,
     * "12a3" gives 3 against 4 and fails, while an empty sequence passes because 0 equals 0.
     */
    public static boolean isAllDigits(CharSequence cs) {
        Matcher digestMatcher = DIGITS_PATTERN.matcher(cs);
        int len = 0;
        while (digestMatcher.find()) {
            String digest = digestMatcher.group();
            len += null != digest ? digest.length() : 0;
        }
        return len == cs.length();
    }

    /**
     * An empty phone fails and an empty country code accepts any phone. Code "86" requires the
     * whole string to be 1 followed by exactly ten digits, eleven characters in all. Any other
     * code requires at least four digits and nothing else, because String.matches must match the
     * entire string.
     */
    public static boolean isValidPhone(String countryCode, String phone) {
        boolean valid;
        if (TextUtils.isEmpty(phone)) {
            valid = false;
        } else if (TextUtils.isEmpty(countryCode)) {
            // just make it valid
            valid = true;
        } else if ("86".equals(countryCode)) {
            // mainland
            valid = phone.matches("^1\\d{10}");
        } else {
            // 4 digit at least
            valid = phone.matches("^\\d{4,}");
        }
        return valid;
    }

    /**
     * Null becomes "". Spaces become "+" as URLEncoder does, so "a b&c" becomes "a+b%26c".
     */
    public static String urlEncode(String toEncode) {
        if (toEncode == null) {
            return "";
        }
        try {
            toEncode = URLEncoder.encode(toEncode, CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            toEncode = "";
        }
        return toEncode == null ? "" : toEncode;
    }

    /**
     * Any failure, including null data, returns "".
     */
    public static String decodeUtf8(byte[] data) {
        try {
            return new String(data, CHARSET_UTF8);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Null becomes "". "+" decodes to a space, so "a+b%26c" becomes "a b&c".
     */
    public static String urlDecode(String toDecode) {
        if (toDecode == null) {
            return "";
        }
        try {
            toDecode = URLDecoder.decode(toDecode, CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            toDecode = "";
        }
        return toDecode == null ? "" : toDecode;
    }

    /**
     * Newlines are removed first. The string is returned as it is when every remaining character
     * is printable ASCII (32 to 126); otherwise the whole string is URL-encoded. For example, "ab"
     * stays "ab", but "a\tb" becomes "a%09b".
     */
    public static String encodeIfNeeded(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        str = str.replace("\n", "");
        boolean needEncode = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c > 31 && c < 127) {
                continue;
            }
            needEncode = true;
            break;
        }
        if (needEncode) {
            try {
                return URLEncoder.encode(str, CHARSET_UTF8);
            } catch (Throwable e) {
                return "";
            }
        }
        return str;
    }

    /**
     * 获取当前应用当前页面的多级堆栈
     */
    public static List<String> getActivityStack(Activity activity) {
        List<String> activityList = new ArrayList<>();
        if (ViewUtil.isActivityDead(activity)) {
            return activityList;
        }

        try {
            ActivityManager manager = (ActivityManager) activity.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            // Collects the base activity class name of each running task the platform reports.
            // That list may hold only the caller's own tasks, and any failure leaves it partial.
            for (ActivityManager.RunningTaskInfo runningTask : manager.getRunningTasks(Integer.MAX_VALUE)) {
                if (null != runningTask) {
                    activityList.add(runningTask.baseActivity.getClassName());
                }
            }
        } catch (Throwable e) {
            // ignored
        }
        // Puts the current activity first: its name is inserted at index 0 unless the first entry
        // already matches it. So a live activity never yields an empty list, while a dead one
        // returned empty above.
        String thisActivityName = activity.getClass().getName();
        if (!(activityList.size() != 0 && thisActivityName.equals(activityList.get(0)))) {
            activityList.add(0, thisActivityName);
        }
        return activityList;
    }
}
