package com.meituan.msi.lib.map.view.model;

import com.sankuai.meituan.mapsdk.maps.model.HeatOverlay;

/**
 * A heat map of a page's script: its map overlay.
 */
public class MsiHeatOverlay {

    private final HeatOverlay heatOverlay;

    public MsiHeatOverlay(HeatOverlay heatOverlay) {
        this.heatOverlay = heatOverlay;
    }

    public HeatOverlay getHeatOverlay() {
        return heatOverlay;
    }
}
