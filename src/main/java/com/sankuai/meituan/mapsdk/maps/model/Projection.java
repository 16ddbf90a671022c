/*
 * Converts between LatLng and screen Point and reports the visible region, each call handed
 * straight to the IProjection delegate given at construction. It holds no state beyond that
 * delegate, so every result reflects the delegate at the time of the call.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Point;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IProjection;

public class Projection {
    private IProjection delegate;

    public Projection(@NonNull IProjection projection) {
        this.delegate = projection;
    }

    public Point toScreenLocation(LatLng latLng) {
        return delegate.toScreenLocation(latLng);
    }

    public LatLng fromScreenLocation(Point point) {
        return delegate.fromScreenLocation(point);
    }

    public VisibleRegion getVisibleRegion() {
        return delegate.getVisibleRegion();
    }
}
