/*
 * Translates between screen pixels and geographic coordinates for the app. It converts LatLng
 * values into and out of the SDK projection and wraps the SDK's visible region.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.graphics.Point;

import com.meituan.qcs.android.map.interfaces.Projection;
import com.meituan.qcs.android.map.interfaces.VisibleRegion;
import com.meituan.qcs.android.map.model.LatLng;

class MeituanProjectionImpl implements Projection {
    private com.sankuai.meituan.mapsdk.maps.model.Projection projection;

    public MeituanProjectionImpl(com.sankuai.meituan.mapsdk.maps.model.Projection projection) {
        this.projection = projection;
    }

    @Override
    public Point toScreenLocation(LatLng latLng) {
        // The app LatLng is converted to the SDK type before projection; the SDK returns the Point
        // as is.
        return projection.toScreenLocation(MeituanConvertUtils.toSdkLatLng(latLng));
    }


    @Override
    public LatLng fromScreenLocation(Point point) {
        com.sankuai.meituan.mapsdk.maps.model.LatLng latLng = projection.fromScreenLocation(point);
        // The SDK coordinate is converted back to the app's LatLng model.
        return MeituanConvertUtils.fromSdkLatLng(latLng);
    }


    @Override
    public VisibleRegion getVisibleRegion() {
        // Builds a new wrapper around the SDK's region on each call.
        return new MeituanVisibleRegionImpl(projection.getVisibleRegion());
    }

    @SuppressWarnings("unchecked")
    public <T> T getOriginalObj() {
        return (T) projection;
    }
}
