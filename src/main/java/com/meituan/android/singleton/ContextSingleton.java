/*
 * Holds one process-wide Context in a volatile static field, so a value set on one thread is seen
 * by readers on others. getContext returns null until setContext is called.
 */
package com.meituan.android.singleton;

import android.content.Context;

public class ContextSingleton {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context contextN) {
        context = contextN;
    }
}
