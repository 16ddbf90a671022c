/*
 * Wraps one named SharedPreferences file, opened in private mode, and hands out one shared wrapper
 * per file name from a static map of weak references. Repeated lookups reuse a wrapper that is
 * still alive, while wrappers nobody holds can be collected. The keys for the push service's
 * stored values are public constants here. Reads go straight to the underlying preferences. Each
 * write opens an editor and finishes with apply, so a later read in the same process sees the new
 * value while the write to disk may lag.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Preferences {

    public static final String PUSH_PREFS_NAME = "dppushservice";

    public static final String KEEP_ALIVE_INTERVAL = "keepAliveInterval";

    public static final String PUSH_TOKEN = "pushToken";
    public static final String MI_REG_ID = "miRegId";

    public static final String RECONNECT_INTERVAL = "reconnectInterval";
    public static final String SERVER_TIMEOUT = "serverTimeout";

    public static final String MSG_IDS = "msgIds";

    public static final String PUSH_TAG = "pushTag";

    public static final String PUSH_ENV = "pushEnv";

    public static final String HW_PUSH_TOKEN = "hwPushToken";

    public static final String WAKE_UP_INTERVAL = "wakeUpInterval";

    public static final String ENABLE_FAKE_SERVICE = "enableFakeService";

    public static final String GT_CLIENT_ID = "gtClientId";
    public static final String MZ_PUSH_ID = "mzPushId";

    public static final String VIVO_PUSH_ID = "vivoPushId";

    public static final String O_PUSH_ID = "oPushId";

    public static final String FRIENDS_CONFIG = "friendsConfig";
    public static final String WAKE_EXCLUDE_ROM = "wakeExcludeROM";
    public static final String WAKE_EXCLUDE_BRAND = "wakeExcludeBrand";
    public static final String WAKE_EXCLUDE_MODEL = "wakeExcludeModel";
    public static final String WAKE_EXCLUDE_OS = "wakeExcludeOS";
    public static final String FRIENDS_VERSION = "friendsVersion";
    public static final String FRIENDS_ELAPSE = "friendsElapse";

    public static final String BETA = "beta";

    public static final String PRODUCT = "product";

    public static final String BIND_SUCCESS = "bindSuccess";

    /**
     * Keyed by file name, with initial capacity 2 and load factor 1, so two names fit before the
     * table resizes. It is only touched inside the synchronized block of getInstance.
     */
    private static final Map<String, WeakReference<Preferences>> INSTANCES = new HashMap<String, WeakReference<Preferences>>(2, 1);

    private SharedPreferences preferences;

    private Preferences(final Context context, final String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A null context throws a checked Exception instead of returning. Otherwise the call resolves
     * to the default push file name.
     */
    public static Preferences getInstance(final Context context) throws Exception {
        if (context != null) {
            return getInstance(context, PUSH_PREFS_NAME);
        } else {
            throw new Exception("push service is dead");
        }
    }

    /**
     * Locks on the class so that concurrent callers for the same name don't each create a wrapper.
     * A cleared weak reference yields null, so a fresh wrapper is built and replaces the stale map
     * entry. Unlike the one-argument overload, this one makes no null-context check.
     */
    public static Preferences getInstance(final Context context, final String name) {
        synchronized (Preferences.class) {
            Preferences preferences = null;
            if (INSTANCES.containsKey(name) && INSTANCES.get(name) != null) {
                preferences = INSTANCES.get(name).get();
            }
            if (preferences == null) {
                preferences = new Preferences(context, name);
                final WeakReference<Preferences> weakReference =
                        new WeakReference<Preferences>(preferences);
                INSTANCES.put(name, weakReference);
            }
            return preferences;
        }
    }

    public int getInt(final String key, final int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    public long getLong(final String key, final long defValue) {
        return this.preferences.getLong(key, defValue);
    }

    public String getString(final String key, final String defValue) {
        return this.preferences.getString(key, defValue);
    }

    public void remove(final String key) {
        // Removal, like every put method below, is written asynchronously through apply.
        preferences.edit().remove(key).apply();
    }

    public boolean getBoolean(final String key, final boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public void putInt(final String key, final int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(final String key, final long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(final String key, final String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(final String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
