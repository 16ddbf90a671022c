package com.meituan.android.common.dfingerprint.collection.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * String helpers of the collectors: the MD5 of a text as 32 lower-case hex digits ("" when there is
 * no text), whether a text matches a pattern as a whole, and a collected value made fit for the
 * report ("unknown" when there is none, without the '=' and '&' that separate the report's fields);
 * a value that may be null as "" for the upload's JSON; a 14-digit IMEI body with its check digit.
 */
public class StringUtils {

    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String change(String value) {
        if (value == null || value.isEmpty()) {
            return "unknown";
        }
        return value.replace("=", "").replace("&", "");
    }

    public static boolean isMatch(String text, String regex) {
        return text != null && Pattern.matches(regex, text);
    }

    public static String returnEmptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /** The 14 digits of an IMEI with their Luhn check digit appended, as the 15-digit IMEI. */
    public static String parse(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                d = d > 9 ? d - 9 : d;
            }
            sum += d;
        }
        return digits + (10 - sum % 10) % 10;
    }
}
