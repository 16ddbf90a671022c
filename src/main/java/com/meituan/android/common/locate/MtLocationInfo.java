/*
 * Carries the same four fields as LocationInfo, typed as MtLocation so listeners read the status
 * code without a cast. Every field is final and set once.
 */
package com.meituan.android.common.locate;

/**
 * The {@link LocationInfo} of an {@link MtLocation}.
 */
public class MtLocationInfo {
    public final MtLocation location;
    public final boolean isCachedLocation;
    public final long locateStartTime;
    public final long locationGotTime;

    public MtLocationInfo(MtLocation location, boolean isCachedLocation, long locateStartTime, long locationGotTime) {
        this.location = location;
        this.isCachedLocation = isCachedLocation;
        this.locateStartTime = locateStartTime;
        this.locationGotTime = locationGotTime;
    }

    public interface MtLocationInfoListener {
        boolean onLocationGot(MtLocationInfo locationInfo);
    }
}
