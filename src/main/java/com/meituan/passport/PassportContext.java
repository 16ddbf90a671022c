package com.meituan.passport;

import android.content.Context;

/**
 * The application context of the passport library, kept when a passport screen starts.
 */
public final class PassportContext {
    public static volatile Context appContext;
    private static final PassportContext instance = new PassportContext();

    public static PassportContext getInstance(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return instance;
    }
}
