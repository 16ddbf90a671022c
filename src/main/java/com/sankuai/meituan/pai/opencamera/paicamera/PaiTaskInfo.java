package com.sankuai.meituan.pai.opencamera.paicamera;

import android.location.Location;

/**
 * The task a normal camera shoots for: its store and floor, the store's location, and whether a
 * shot must be taken within distance metres of it.
 */
public class PaiTaskInfo {
    public String poiId;
    public String floor;
    public Location location;
    public boolean checkDistance;
    public int distance;
}
