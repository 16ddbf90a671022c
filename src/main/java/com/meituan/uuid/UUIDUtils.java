/*
 * Turns a context into its application context, falls back to the given one when that is null, and
 * passes null through.
 */
package com.meituan.uuid;

import android.content.Context;

class UUIDUtils {

    private UUIDUtils() {
    }

    static Context getApplicationContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
