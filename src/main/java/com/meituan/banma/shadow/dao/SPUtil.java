/*
 * Static key-value facade over one file-backed store. sJsonSp writes each key to its own file. SP
 * wraps it in CipsAdapter and serves every getter and save here. sCryptoSp wraps the same store in
 * PrivacyCipsAdapter and is returned by getCryptoSp, so both adapters sit on the same files.
 */
package com.meituan.banma.shadow.dao;

import com.meituan.banma.base.common.sharepreferences.ISharePreferences;
import com.meituan.banma.databoard.CipsAdapter;
import com.meituan.banma.databoard.PrivacyCipsAdapter;
import com.meituan.banma.shadow.ShadowUserInfo;

public class SPUtil {
    /**
     * Built once when the class is first loaded, so later changes to ShadowUserInfo.context are
     * not seen by these stores.
     */
    private static ISharePreferences sJsonSp = new StringFileSharedPreference(ShadowUserInfo.context);
    private static ISharePreferences SP = new CipsAdapter(sJsonSp);
    private static ISharePreferences sCryptoSp = new PrivacyCipsAdapter(sJsonSp);

    private static ISharePreferences getSP() {
        return SP;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getSP().getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getSP().getString(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getSP().getLong(key, defaultValue);
    }

    /**
     * Shorthand for getFloat with a default of 0.0f.
     */
    public static float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    public static float getFloat(String key, float defaultValue) {
        return getSP().getFloat(key, defaultValue);
    }

    public static void save(String key, boolean value) {
        getSP().putBoolean(key, value);
    }

    public static void save(String key, int value) {
        getSP().putInt(key, value);
    }

    public static void save(String key, long value) {
        getSP().putLong(key, value);
    }

    public static void save(String key, float value) {
        getSP().putFloat(key, value);
    }

    public static void save(String key, String value) {
        getSP().putString(key, value);
    }

    public static void remove(String key) {
        getSP().remove(key);
    }

    /**
     * Returns the PrivacyCipsAdapter view of the same file store that SP wraps.
     */
    public static ISharePreferences getCryptoSp() {
        return sCryptoSp;
    }
}
