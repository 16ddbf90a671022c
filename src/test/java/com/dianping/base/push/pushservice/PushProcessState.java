package com.dianping.base.push.pushservice;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The push library's process singletons, cleared before a test: on a phone one Application lives for
 * the process, while in a test sandbox each test has its own, and a store or helper that an earlier
 * test created (Preferences' cache of weak references, PushNotificationHelper's context) would hand
 * this test another application's preferences.
 */
public final class PushProcessState {

    private PushProcessState() {
    }

    public static void reset() throws Exception {
        Field instances = Preferences.class.getDeclaredField("INSTANCES");
        instances.setAccessible(true);
        synchronized (Preferences.class) {
            ((Map<?, ?>) instances.get(null)).clear();
        }
        Field instance = PushNotificationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
