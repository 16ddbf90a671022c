package com.meituan.android.common.locate.geofence.model;

import android.location.Location;

/**
 * A fence area that GeoFenceLoader tests each fix against. Subclasses say what their area is and
 * when it is usable; GeoFenceLoaderBuilder keeps only valid shapes and drops one equal to a shape
 * it already holds.
 */
public abstract class GeoShape {

    public abstract boolean isValid();

    /**
     * @param hasBoundary whether a fix on the border counts as inside
     */
    public abstract boolean isInFence(Location location, boolean hasBoundary);
}
