/*
 * Adapts FileSharedPreference to ISharePreferences by storing every value as text. Typed puts
 * convert with String.valueOf, and typed gets read the string back and parse it. They fall back to
 * the caller's default on an empty value or a parse failure. Each key maps to one file, so remove
 * deletes that file and contains checks for non-empty content.
 */
package com.meituan.banma.shadow.dao;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.banma.base.common.sharepreferences.ISharePreferences;

public class StringFileSharedPreference implements ISharePreferences {

    private Context context;

    public StringFileSharedPreference(Context context) {
        this.context = context;
    }

    /**
     * For example, putInt("n", 42) stores "42", and putBoolean stores "true" or "false".
     */
    public void put(String name, Object value) {
        FileSharedPreference.put(context, name, String.valueOf(value));
    }

    @Override
    public void putString(String name, String value) {
        FileSharedPreference.put(context, name, value);
    }

    @Override
    public String getString(String key, String defaultValue) {
        String result = FileSharedPreference.get(context, key);
        return TextUtils.isEmpty(result) ? defaultValue : result;
    }

    @Override
    public void putInt(String name, int value) {
        put(name, value);
    }

    /**
     * Because getString is given "" as its default, an absent key reaches Integer.valueOf("").
     * That throws NumberFormatException, which is swallowed so defaultValue is kept. A stored "12"
     * gives 12, while "abc" or a value beyond int range gives the default.
     */
    @Override
    public int getInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.valueOf(getString(key, ""));
        } catch (NumberFormatException e) {
        }
        return result;
    }

    @Override
    public void putLong(String name, long value) {
        put(name, value);
    }

    /**
     * Follows the same parse-or-default path as getInt, so text outside the long range also falls
     * back to defaultValue.
     */
    @Override
    public long getLong(String name, long defaultValue) {
        long result = defaultValue;
        try {
            result = Long.valueOf(getString(name, ""));
        } catch (NumberFormatException e) {
        }
        return result;
    }

    @Override
    public void putFloat(String name, float value) {
        put(name, value);
    }

    /**
     * Float.valueOf accepts forms such as "1.5" or "NaN"; an empty or malformed value keeps the
     * default.
     */
    @Override
    public float getFloat(String name, float defaultValue) {
        float result = defaultValue;
        try {
            result = Float.valueOf(getString(name, ""));
        } catch (NumberFormatException e) {
        }
        return result;
    }

    @Override
    public void putBoolean(String name, boolean value) {
        put(name, value);
    }

    /**
     * Only an empty value returns defaultValue. Boolean.valueOf never throws: any non-empty text
     * other than "true" (case ignored) gives false, so a damaged value reads as false.
     */
    @Override
    public boolean getBoolean(String name, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            String value = getString(name, "");
            if (TextUtils.isEmpty(value)) {
                result = defaultValue;
            } else {
                result = Boolean.valueOf(value);
            }
        } catch (NumberFormatException e) {
        }
        return result;

    }

    @Override
    public void remove(String name) {
        FileSharedPreference.delete(context, name);
    }

    /**
     * True only when the file holds non-empty text, so a key saved as "" counts as absent.
     */
    @Override
    public boolean contains(String name) {
        return FileSharedPreference.exist(context, name);
    }
}
