/*
 * Holds one pair of sent (tx) and received (rx) byte counts, such as the per-uid snapshot made by
 * NetUtils.currentTrafficSnapshot.
 */
package com.meituan.metrics.util;

import android.net.TrafficStats;

public class BasicTrafficUnit {
    public long txBytes = 0L;
    public long rxBytes = 0L;

    public BasicTrafficUnit() {}

    public BasicTrafficUnit(long tx, long rx) {
        txBytes = tx;
        rxBytes = rx;
    }

    public BasicTrafficUnit(BasicTrafficUnit another) {
        txBytes = another.txBytes;
        rxBytes = another.rxBytes;
    }

    public void reset() {
        rxBytes = 0;
        txBytes = 0;
    }

    /**
     * False when either counter equals TrafficStats.UNSUPPORTED, the value the platform gives when
     * it cannot report the stats.
     */
    public boolean isValid() {
        return rxBytes != TrafficStats.UNSUPPORTED && txBytes != TrafficStats.UNSUPPORTED;
    }

    @Override
    public String toString() {
        return "tx: " + txBytes + " bytes, rx:" + rxBytes + " bytes";
    }
}
