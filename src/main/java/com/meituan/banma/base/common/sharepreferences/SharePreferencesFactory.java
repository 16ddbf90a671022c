/*
 * Hands out one ISharePreferences per name and caches it, so every later caller in the process
 * shares that instance. The JSON file store is built when mode has the multi-process flag or the
 * device is below KitKat. Otherwise it wraps the platform SharedPreferences with the given mode. A
 * creation failure is logged and rethrown, leaving nothing cached for that name.
 */
package com.meituan.banma.base.common.sharepreferences;

import android.content.Context;
import android.os.Build;

import com.meituan.banma.base.common.log.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SharePreferencesFactory {

    private static final String logTag = "SharePreferencesFactory";
    /**
     * Keyed by name only, so after getSharePreferences(ctx, "a"), a call to
     * getJsonSharePreferences(ctx, "a") on KitKat or later returns the SharedPreferences-backed
     * store created first.
     */
    private static ConcurrentMap<String,ISharePreferences> cache = new ConcurrentHashMap<>();

    public static ISharePreferences getSharePreferences(Context context, String name) {
        return getOrCreate(context, name, 0);
    }

    public static ISharePreferences getJsonSharePreferences(Context context, String name) {
        return getOrCreate(context, name, Context.MODE_MULTI_PROCESS);
    }


    public static ISharePreferences getOrCreate(Context context, String name, int mode) {
        // Fast path without the class lock; the repeated check inside the lock stops two threads
        // from each creating an instance for the same name.
        if (cache.containsKey(name)) {
            return cache.get(name);
        } else {
            synchronized (SharePreferencesFactory.class) {
                if (cache.containsKey(name)) {
                    return cache.get(name);
                } else {
                    // 除非明确要求多进程支持，否则的话尽量使用SP
                    boolean mulitprocess = (mode & Context.MODE_MULTI_PROCESS) != 0 ;

                    // Below KitKat every name uses the JSON file store, whatever the mode.
                    if (mulitprocess || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        try {
                            JsonFileSharePreferences sp = new JsonFileSharePreferences(context,name);
                            cache.put(name,sp);
                            LogUtils.debugObject(logTag, String.format("create sp_json for %s success", name));
                            return sp;
                        } catch (Exception e) {
                            LogUtils.errorObject(logTag, "Failed to create tray instance, " + name);
                            // Rethrown after logging, so the caller sees the original failure and
                            // the name stays out of the cache for a later retry.
                            throw e;
                        }
                    } else {
                        try {
                            SharePreferences_SP_impl sp = new SharePreferences_SP_impl(context,name,mode);
                            cache.put(name,sp);
                            LogUtils.debugObject(logTag, String.format("create sp_impl for %s success", name));
                            return sp;
                        } catch (Exception e) {
                            LogUtils.errorObject(logTag, "Failed to create tray instance, " + name);
                            throw e;
                        }
                    }
                }
            }
        }
    }
}
