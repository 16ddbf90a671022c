/*
 * Exposes the SDK's visible map region through the app's VisibleRegion interface. Its bounds and
 * four corner points are converted into app model types on each call.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import com.meituan.qcs.android.map.interfaces.VisibleRegion;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds;

class MeituanVisibleRegionImpl implements VisibleRegion {
    public MeituanVisibleRegionImpl(com.sankuai.meituan.mapsdk.maps.model.VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    /**
     * Public and non-final, so code holding the wrapper can replace the SDK region; each getter
     * reads it at call time.
     */
    public com.sankuai.meituan.mapsdk.maps.model.VisibleRegion visibleRegion;

    @Override
    public LatLngBounds getLatLngBounds() {
        // The bounds go through their own conversion, separate from the single-point conversion
        // used for the corners.
        return MeituanConvertUtils.fromSdkLatLngBounds(visibleRegion.getLatLngBounds());
    }

    @Override
    public LatLng getNearLeft() {
        return MeituanConvertUtils.fromSdkLatLng(visibleRegion.getNearLeft());
    }

    @Override
    public LatLng getNearRight() {
        return MeituanConvertUtils.fromSdkLatLng(visibleRegion.getNearRight());    }

    @Override
    public LatLng getFarLeft() {
        return MeituanConvertUtils.fromSdkLatLng(visibleRegion.getFarLeft());
    }

    @Override
    public LatLng getFarRight() {
        return MeituanConvertUtils.fromSdkLatLng(visibleRegion.getFarRight());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOriginalObj() {
        // Unchecked cast: the caller picks T, and any type other than the SDK region fails with
        // ClassCastException where the result is assigned.
        return (T) visibleRegion;
    }


}
