/*
 * Stand-in for the MSI container's logger (MsiLogger), not in the program: a line of the container's log.
 */
package com.meituan.msi.log;

import android.util.Log;

public final class MsiLogger {

    private MsiLogger() {
    }

    public static void log(String message) {
        Log.i("MSI", message);
    }
}
