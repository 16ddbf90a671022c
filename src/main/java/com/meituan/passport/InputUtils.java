package com.meituan.passport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.meituan.passport.utils.Utils;

import java.util.Collection;

/**
 * Input helpers of the login screens: the keyboard and the mobile number's form.
 */
public final class InputUtils {

    private InputUtils() {
    }

    /** No network is connected (or none can be asked about). */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return Utils.isEmpty(collection);
    }

    public static void showKeyboard(Context context, EditText editText) {
        Utils.showSoftInput(context, editText);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        Utils.hideSoftInput(context, editText);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidPhoneNumber(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    /** "13800138000" reads "138 0013 8000"; other numbers stay as they are. */
    public static String formatPhoneNumber(String number) {
        if (!isValidPhoneNumber(number)) {
            return number;
        }
        return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
    }

    /** The request failed on a certificate that is not yet or no longer valid: the device's clock is wrong. */
    public static boolean isSystemClockError(Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof java.security.cert.CertificateExpiredException
                    || cause instanceof java.security.cert.CertificateNotYetValidException) {
                return true;
            }
        }
        return false;
    }
}
