/*
 * Stand-in for the MSI container's environment (MSIEnvironment), a host that is not in the program: the
 * application context the container was started with.
 */
package com.meituan.msi;

import android.content.Context;

public final class MSIEnvironment {

    private static volatile Context applicationContext;

    private MSIEnvironment() {
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
