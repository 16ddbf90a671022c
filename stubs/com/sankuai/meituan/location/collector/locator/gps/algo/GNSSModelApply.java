// Stand-in for the location collector's GNSS algorithm library (gps.algo), whose trained model
// tells from the satellites' signal whether GPS is usable. Here: usable (0) when at least four
// satellites have a good signal (SNR above 25, as the detector counts them), else 1.
package com.sankuai.meituan.location.collector.locator.gps.algo;

public final class GNSSModelApply {
    private static final int MIN_GOOD_SATELLITES = 4;

    private GNSSModelApply() {
    }

    public static int getGnssModel(int avgSnr, int goodSnrNum, GNSSSpeedInfo speedInfo) {
        return goodSnrNum >= MIN_GOOD_SATELLITES ? 0 : 1;
    }
}
