/*
 * Stand-in for the Tencent map SDK (HeatOverlayOptions): what a heat map is made with.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class HeatOverlayOptions {

    int radius;
    IColorMapper colorMapper;
    List<HeatDataNode> nodes = new ArrayList<>();

    /**
     * The color of a value between 0 and 1.
     */
    public interface IColorMapper {
        int colorForValue(double value);
    }

    public HeatOverlayOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public HeatOverlayOptions colorMapper(IColorMapper mapper) {
        this.colorMapper = mapper;
        return this;
    }

    public HeatOverlayOptions nodes(List<HeatDataNode> nodes) {
        this.nodes = new ArrayList<>(nodes);
        return this;
    }
}
