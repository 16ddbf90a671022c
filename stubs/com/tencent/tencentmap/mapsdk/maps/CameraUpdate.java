/*
 * Stand-in for the Tencent map SDK (CameraUpdate): a camera change, worked out against the camera and the map's size when applied.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public abstract class CameraUpdate {

    /**
     * The camera after this change, from the camera before it, on a map of this projection.
     */
    abstract CameraPosition apply(CameraPosition current, Projection projection);
}
