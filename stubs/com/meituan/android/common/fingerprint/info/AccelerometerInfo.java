// Stand-in for the device fingerprint SDK: one accelerometer sample that the host hands to it.
package com.meituan.android.common.fingerprint.info;

public class AccelerometerInfo {
    public final float x;
    public final float y;
    public final float z;

    public AccelerometerInfo(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
