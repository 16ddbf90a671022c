package com.meituan.android.cipstorage;

import android.content.Context;

/**
 * What the storages share: the app context and the runtime that runs their background work.
 */
final class CIPStorageContext {
    static volatile Context context;
    static final ICIPRuntime runtime = new DefaultCIPRuntime();
    static final ICIPRuntime executor = runtime;

    private CIPStorageContext() {
    }

    static synchronized void init(Context appContext) {
        if (context == null) {
            Context app = appContext.getApplicationContext();
            context = app != null ? app : appContext;
        }
    }
}
