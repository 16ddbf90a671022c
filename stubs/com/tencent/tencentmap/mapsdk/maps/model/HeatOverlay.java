/*
 * Stand-in for the Tencent map SDK (HeatOverlay): a heat map on the map; it keeps its nodes.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class HeatOverlay {

    private final String id;
    private final Marker.Removable owner;
    private final List<HeatDataNode> nodes;
    private final HeatOverlayOptions.IColorMapper colorMapper;

    public HeatOverlay(String id, HeatOverlayOptions options, Marker.Removable owner) {
        this.id = id;
        this.owner = owner;
        this.nodes = new ArrayList<>(options.nodes);
        this.colorMapper = options.colorMapper;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

}
