/*
 * Stand-in for the map SDK's compass listener (outside code that no registry serves).
 */
package com.sankuai.meituan.mapsdk.maps.business;

public interface CompassListener {
    /** The heading in degrees from north, clockwise. */
    void onCompassChanged(float rotate);

    void onCompassAccuracyChange(int accuracy);
}
