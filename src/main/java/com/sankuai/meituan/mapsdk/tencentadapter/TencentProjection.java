/*
 * Adapts a native Projection to IProjection, converting between screen pixels and SDK coordinates.
 * Both conversions return null on null input or on any exception.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.graphics.Point;

import com.sankuai.meituan.mapsdk.maps.interfaces.IProjection;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.VisibleRegion;
import com.tencent.tencentmap.mapsdk.maps.Projection;

class TencentProjection implements IProjection {

    private Projection projection;

    TencentProjection(Projection projection) {
        this.projection = projection;
    }

    @Override
    public Point toScreenLocation(LatLng latLng) {
        // Stays null when latLng is null or the native call throws.
        Point point = null;
        try {
            if (latLng != null) {
                point = projection.toScreenLocation(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng
                    .latitude, latLng
                    .longitude));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return point;
    }

    @Override
    public LatLng fromScreenLocation(Point point) {
        LatLng screenLocationPoint = null;
        try {
            if (point != null) {
                // The native result is converted back to an SDK LatLng. A null point or a failure
                // leaves the result null.
                screenLocationPoint = ConvertUtils.toLatLng(projection.fromScreenLocation(point));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenLocationPoint;
    }

    @Override
    public VisibleRegion getVisibleRegion() {
        // Each call wraps a fresh native visible region. Its corners and bounds are converted
        // lazily by TencentVisibleRegion.
        return new VisibleRegion(new TencentVisibleRegion(projection.getVisibleRegion()));
    }
}
