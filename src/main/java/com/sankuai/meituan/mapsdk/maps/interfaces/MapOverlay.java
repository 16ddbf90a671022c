package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.HoneyCombOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.HoneyCombUnit;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * An overlay of honeycomb cells on the map, drawn by the engine.
 */
public interface MapOverlay extends IMapElement {

    void setAlpha(float alpha);

    void setLevel(int level);

    /**
     * The cell that holds the point.
     */
    HoneyCombUnit getUnit(LatLng latLng);

    void updateHoneyCombOverlay(HoneyCombOverlayOptions options);
}
