/*
 * Wraps an SDK heat overlay and keeps the HeatOverlayOptions it was built from. Points and radius
 * are read back from those options rather than from the SDK. Removal, id and equality go to the
 * SDK overlay.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import com.meituan.qcs.android.map.interfaces.HeatOverlay;
import com.meituan.qcs.android.map.model.HeatOverlayOptions;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.WeightedLatLng;

import java.util.ArrayList;
import java.util.List;

class MeituanHeatOverlayImpl implements HeatOverlay {
    com.sankuai.meituan.mapsdk.maps.model.HeatOverlay heatOverlay;

    private MeituanMapImpl map;

    private HeatOverlayOptions options;

    MeituanHeatOverlayImpl(MeituanMapImpl map, com.sankuai.meituan.mapsdk.maps.model.HeatOverlay heatOverlay, HeatOverlayOptions options) {
        this.map = map;
        this.heatOverlay = heatOverlay;
        this.options = options;
    }

    /**
     * Both removeOverlay and remove end in the same SDK call.
     */
    public void removeOverlay() {
        heatOverlay.remove();
    }

    @Override
    public void remove() {
        removeOverlay();
    }

    @Override
    public String getTitle() {
        return heatOverlay.getId();
    }

    @Override
    public <T> T getOriginalObj() {
        return (T) heatOverlay;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        MeituanHeatOverlayImpl that = (MeituanHeatOverlayImpl) object;
        return heatOverlay.equals(that.heatOverlay);
    }

    @Override
    public int hashCode() {
        return heatOverlay.hashCode();
    }

    /**
     * Without options this returns null. When weighted points exist, their coordinates are copied
     * into a new list and the weights dropped; otherwise the plain point list from the options is
     * returned as is.
     */
    public List<LatLng> getPoints() {
        if (options == null) {
            return null;
        }
        if (options.getWeightedPoints() == null) {
            return options.getPoints();
        }
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (WeightedLatLng point : options.getWeightedPoints()) {
            latLngs.add(point.latLng);
        }
        return latLngs;
    }

    /**
     * Falls back to 0 when no options were given.
     */
    public int getRadius() {
        if (options == null) {
            return 0;
        }
        return options.getRadius();
    }
}
