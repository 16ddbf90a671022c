package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapPoi;

/**
 * A point of interest of the base map that was clicked: its name and place.
 */
public class MapPoi implements IMapPoi {
    private final String name;
    private final LatLng position;
    private final Indoor indoor;

    public MapPoi(String name, LatLng position) {
        this(name, position, new Indoor());
    }

    /** Where a POI of a later SDK's base map lies among its data: its id, floor and render layer. */
    public static class Indoor {
        public String id;
        public String extraData;
        public String parentId;
        public String floorName;
        public int floorNum;
        public String indoorId;
        public String dataSource;
        public String renderKind;
        public String renderSourceLayer;
    }

    public MapPoi(String name, LatLng position, Indoor indoor) {
        this.name = name;
        this.position = position;
        this.indoor = indoor;
    }

    public String getId() {
        return indoor.id;
    }

    public String getExtraData() {
        return indoor.extraData;
    }

    public String getParentID() {
        return indoor.parentId;
    }

    public String getFloorName() {
        return indoor.floorName;
    }

    public int getFloorNum() {
        return indoor.floorNum;
    }

    public String getIndoorId() {
        return indoor.indoorId;
    }

    public String getDataSource() {
        return indoor.dataSource;
    }

    public String getRenderKind() {
        return indoor.renderKind;
    }

    public String getRenderSourceLayer() {
        return indoor.renderSourceLayer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
