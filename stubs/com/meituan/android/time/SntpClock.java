// Stand-in for the SNTP time SDK: the SDK corrects the device clock against an NTP server; this
// stand-in gives the device clock.
package com.meituan.android.time;

public class SntpClock {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
