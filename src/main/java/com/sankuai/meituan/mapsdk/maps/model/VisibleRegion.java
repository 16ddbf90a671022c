/*
 * Exposes the near and far, left and right points and the LatLngBounds of a view region, each read
 * straight from the IVisibleRegion delegate given at construction. The class keeps no copy, so
 * every call returns what the delegate reports at that moment.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IVisibleRegion;

public class VisibleRegion {
    private IVisibleRegion delegate;

    public VisibleRegion(@NonNull IVisibleRegion delegate) {
        this.delegate = delegate;
    }

    public LatLngBounds getLatLngBounds() {
        return delegate.getLatLngBounds();
    }

    public LatLng getNearLeft() {
        return delegate.getNearLeft();
    }

    public LatLng getNearRight() {
        return delegate.getNearRight();
    }

    public LatLng getFarLeft() {
        return delegate.getFarLeft();
    }

    public LatLng getFarRight() {
        return delegate.getFarRight();
    }
}
