/*
 * Stores path strings by key in the private SharedPreferences file named by PREFS_NAME, and reads,
 * writes, removes or clears them. Every method is static synchronized on the class, so calls from
 * different threads run one at a time. Each write uses commit, which finishes writing to disk
 * before it returns.
 */
package com.sankuai.meituan.pai.webknb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * path存储
 */
public class PathSharedPreferencesUtils {
    /**
     * 缓存名称
     */
    private static String PREFS_NAME = "knbPath";

    /**
     * 获取存储的路径
     *
     * @return 路径，不存在时为空字符串
     */
    public synchronized static String getPath(Context context,String key) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key gives "", so callers can't tell a missing path from one saved as "".
        return mPreferences.getString(key,"");
    }

    public synchronized static void clearPaths(Context context) {
        try {
            SharedPreferences mPreferences = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPreferences.edit();
            mEditor.clear();
            // commit's result is ignored here, unlike in savePath, which returns it; any exception
            // is printed, not thrown.
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储路径
     *
     * @param context context
     * @param key     key
     * @param token   要存储的值
     */
    public synchronized static boolean savePath(Context context,String key ,String token) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(key, token);
        // Returns false when the write fails; saving a null token behaves like removePath, so
        // getPath then gives "".
        return mEditor.commit();
    }

    /**
     * 清除指定路径
     *
     * @param context context
     * @param key     key
     */
    public synchronized static void removePath(Context context,String key) {
        try {
            SharedPreferences mPreferences = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPreferences.edit();
            // Removing a key that was never saved is not an error.
            mEditor.remove(key);
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
