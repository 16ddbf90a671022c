/*
 * Stand-in for the MSI container's environment (MSIEnvironment), a host that is not in the program: the
 * application context, as the app's context singleton holds it.
 */
package com.meituan.msi;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;

public final class MSIEnvironment {

    private MSIEnvironment() {
    }

    public static Context getApplicationContext() {
        return ContextSingleton.getContext();
    }
}
