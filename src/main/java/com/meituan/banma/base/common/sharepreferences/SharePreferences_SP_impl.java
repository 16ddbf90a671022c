/*
 * Adapts the platform SharedPreferences to ISharePreferences. Each getter passes straight through.
 * Each setter opens an editor, changes one key and commits on the calling thread. The preferences
 * name and mode are fixed in the constructor.
 */
package com.meituan.banma.base.common.sharepreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

class SharePreferences_SP_impl implements ISharePreferences {

    private SharedPreferences prefs;

    public SharePreferences_SP_impl(Context context, String name, int mode) {
        // The mode is passed unchanged from the factory; via getSharePreferences it is 0, the
        // private mode.
        prefs = context.getSharedPreferences(name, mode);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putString(String key, String value) {
        // commit() writes to disk before returning, unlike apply(), so the value is persisted by
        // the time this method ends.
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.getString(key,defaultValue);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putInt(String key, int value) {
        prefs.edit().putInt(key,value).commit();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // If the key holds a value of another type, the platform getters throw ClassCastException
        // instead of returning the default.
        return prefs.getInt(key,defaultValue);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putLong(String key, long value) {
        prefs.edit().putLong(key,value).commit();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key,defaultValue);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key,value).commit();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key,defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key,defaultValue);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key,value).commit();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void remove(String key) {
        // Also commits at once; removing an absent key just commits an unchanged file.
        prefs.edit().remove(key).commit();
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }


}
