/*
 * Adapts a native VisibleRegion to IVisibleRegion. The bounds and each of the four corners are
 * converted to SDK types the first time they are asked for, then cached in their own field. Later
 * calls return the same object without converting again. The wrapper reflects the region at
 * construction time, because the native region is captured once.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.sankuai.meituan.mapsdk.maps.interfaces.IVisibleRegion;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

class TencentVisibleRegion implements IVisibleRegion {
    /**
     * The native region captured at construction. Every getter reads from it once.
     */
    private VisibleRegion visibleRegion;
    /**
     * Each of these fields starts null and is filled by its own getter on first use.
     */
    private LatLngBounds latLngBounds;
    private LatLng nearLeft;
    private LatLng nearRight;
    private LatLng farLeft;
    private LatLng farRight;

    TencentVisibleRegion(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        if (latLngBounds == null) {
            // Converted once through ConvertUtils. The same bounds object is returned on every
            // later call.
            latLngBounds = ConvertUtils.toLatLngBounds(visibleRegion.latLngBounds);
        }
        return latLngBounds;
    }

    @Override
    public LatLng getNearLeft() {
        if (nearLeft == null) {
            nearLeft = ConvertUtils.toLatLng(visibleRegion.nearLeft);
        }
        return nearLeft;
    }

    @Override
    public LatLng getNearRight() {
        if (nearRight == null) {
            nearRight = ConvertUtils.toLatLng(visibleRegion.nearRight);
        }
        return nearRight;
    }

    @Override
    public LatLng getFarLeft() {
        if (farLeft == null) {
            farLeft = ConvertUtils.toLatLng(visibleRegion.farLeft);
        }
        return farLeft;
    }

    @Override
    public LatLng getFarRight() {
        if (farRight == null) {
            farRight = ConvertUtils.toLatLng(visibleRegion.farRight);
        }
        return farRight;
    }
}
