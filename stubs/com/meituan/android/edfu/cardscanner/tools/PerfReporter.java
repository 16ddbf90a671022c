// Stand-in for the edfu card scanner's performance reporter (its metrics upload): each
// figure goes to logcat.
package com.meituan.android.edfu.cardscanner.tools;

import android.util.Log;

public final class PerfReporter {
    private static final PerfReporter INSTANCE = new PerfReporter();

    private PerfReporter() {
    }

    public static PerfReporter getInstance() {
        return INSTANCE;
    }

    public void report(String key, long value) {
        Log.d("PerfReporter", key + "=" + value);
    }
}
