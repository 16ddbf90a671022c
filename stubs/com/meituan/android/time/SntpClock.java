// Stand-in for the SNTP clock SDK: the SDK corrects the device clock by the offset it measures
// against a time server. No time server is asked here, so the offset stays 0 and the clock is the
// device's own.
package com.meituan.android.time;

import android.content.Context;

public class SntpClock {
    private static volatile long offsetMillis;

    private SntpClock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }

    public static void syncTime(Context context) {
        // no server to measure against: the device clock is kept
    }
}
