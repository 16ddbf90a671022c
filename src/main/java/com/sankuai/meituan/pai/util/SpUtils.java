/*
 * Reads and writes single values in the private preferences file "app", fetching it from the given
 * Context on each call, so a null Context throws. Getters without a default return false, -1, -1
 * or "" for a missing key. Setters write synchronously with commit and return whether the write
 * succeeded.
 */
package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */

public class SpUtils {
    public static final String FIRST_OPEN = "first_open";
    private static final String spFileName = "app";

    /**
     * 获取boolean
     * @param context Context
     * @param key 键
     * @return boolean
     */
    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // A missing key yields false, so a stored false and an absent key look the same.
        return preference.getBoolean(key, false);
    }

    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return preference.getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // -1 marks a missing key, so a stored -1 cannot be told apart from no value.
        return preference.getInt(key, -1);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return preference.getInt(key, defValue);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // Uses the same -1 default as getInt, with the same ambiguity.
        return preference.getLong(key, -1);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return preference.getLong(key, defValue);
    }


    public static String getString(Context context, String key) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // A missing key gives "" rather than null.
        return preference.getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // Returns defValue only when the key is absent.
        return preference.getString(key, defValue);
    }
    /**
     * 存boolean值
     * @param context Context
     * @param key 键
     * @param value 值
     */
    public static boolean putBoolean(Context context, String key, Boolean value) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // value is a Boolean, so a null argument throws when it is unboxed for putBoolean.
        editor.putBoolean (key, value);
        // commit blocks until the write reaches disk and returns false on failure, unlike the
        // apply calls in PhotoUtil.
        return editor.commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences preference = context
                .getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        return editor.commit();
    }
}
