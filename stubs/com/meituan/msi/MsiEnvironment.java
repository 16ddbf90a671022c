/*
 * Stand-in for the MSI container's environment (MsiEnvironment), a host that is not in the program: the
 * application's context, as the app's context singleton holds it.
 */
package com.meituan.msi;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;

public final class MsiEnvironment {

    private MsiEnvironment() {
    }

    public static Context getContext() {
        return ContextSingleton.getContext();
    }
}
