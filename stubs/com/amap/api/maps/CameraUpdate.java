/*
 * Stand-in for the AMap SDK (CameraUpdate): a camera change, worked out against the camera and the map's size when applied.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current, Projection projection);
}
