package com.sankuai.meituan.mapsdk.maps.model;

/**
 * An area of interest of the base map that was clicked: its name, id, extra data and render layer.
 */
public class MapAoi {
    private final String name;
    private final String id;
    private final String extraData;
    private final String renderSourceLayer;

    public MapAoi(String name, String id, String extraData, String renderSourceLayer) {
        this.name = name;
        this.id = id;
        this.extraData = extraData;
        this.renderSourceLayer = renderSourceLayer;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getRenderSourceLayer() {
        return renderSourceLayer;
    }
}
