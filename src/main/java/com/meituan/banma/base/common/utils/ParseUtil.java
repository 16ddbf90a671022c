/*
 * Parses number strings into int, long, double or float, falling back to the caller's default
 * instead of throwing. Null or empty text returns the default directly. A parse failure also
 * returns the default, and only in debuggable builds shows a short toast with the error so the bad
 * input is noticed during development.
 */
package com.meituan.banma.base.common.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.banma.base.common.CommonAgent;

public class ParseUtil {
    public static int parseInt(@NonNull String numText, int defaultValue) {
        if (TextUtils.isEmpty(numText)) {
            return defaultValue;
        }
        try {
            // Integer.parseInt does not trim, so " 7" fails and gives the default; out-of-range
            // text such as "3000000000" fails the same way.
            return Integer.parseInt(numText);
        } catch (Exception e) {
            if (AppUtils.isDebuggable(CommonAgent.getApplication())) {
                BmToast.showToast("ParseInt err: " + e.toString(), false);
            }
            return defaultValue;
        }
    }

    public static long parseLong(@NonNull String numText, long defaultValue) {
        if (TextUtils.isEmpty(numText)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(numText);
        } catch (Exception e) {
            if (AppUtils.isDebuggable(CommonAgent.getApplication())) {
                BmToast.showToast("ParseLong err: " + e.toString(), false);
            }
            return defaultValue;
        }
    }

    public static double parseDouble(@NonNull String numText, double defaultValue) {
        if (TextUtils.isEmpty(numText)) {
            return defaultValue;
        }
        try {
            // Double.parseDouble and Float.parseFloat trim surrounding whitespace, so " 1.5 "
            // parses to 1.5 here, unlike the integer helpers.
            return Double.parseDouble(numText);
        } catch (Exception e) {
            if (AppUtils.isDebuggable(CommonAgent.getApplication())) {
                BmToast.showToast("ParseDouble err: " + e.toString(), false);
            }
            return defaultValue;
        }
    }

    public static float parseFloat(@NonNull String numText, float defaultValue) {
        if (TextUtils.isEmpty(numText)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(numText);
        } catch (Exception e) {
            if (AppUtils.isDebuggable(CommonAgent.getApplication())) {
                BmToast.showToast("ParseFloat err: " + e.toString(), false);
            }
            return defaultValue;
        }
    }
}
