// Stand-in for the location collector's GNSS algorithm library (gps.algo): the speed of the
// last GPS fix and its time, as the GNSS model takes them.
package com.sankuai.meituan.location.collector.locator.gps.algo;

public class GNSSSpeedInfo {
    public final double speed;
    public final long time;

    public GNSSSpeedInfo(double speed, long time) {
        this.speed = speed;
        this.time = time;
    }
}
