package com.sankuai.meituan.mapsdk.maps.model;

import java.util.List;

/**
 * A building whose indoor map is shown: its POI, id, name, floors (numbers and names, the lowest first),
 * overview name, the floor shown and the default one.
 */
public class IndoorBuilding {
    private final String poiId;
    private final String buildingId;
    private final String name;
    private final List<String> floorNums;
    private final List<String> floorNames;
    private final String overviewName;
    private final int activeIndex;
    private final int defaultFloorNum;

    public IndoorBuilding(String poiId, String buildingId, String name, List<String> floorNums,
                          List<String> floorNames, String overviewName, int activeIndex, int defaultFloorNum) {
        this.poiId = poiId;
        this.buildingId = buildingId;
        this.name = name;
        this.floorNums = floorNums;
        this.floorNames = floorNames;
        this.overviewName = overviewName;
        this.activeIndex = activeIndex;
        this.defaultFloorNum = defaultFloorNum;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getName() {
        return name;
    }

    /** The floors' levels, as their numbers. */
    public List<String> getIndoorLevelList() {
        return floorNums;
    }

    public List<String> getIndoorFloorNums() {
        return floorNums;
    }

    public List<String> getIndoorFloorNames() {
        return floorNames;
    }

    public String getIndoorOverviewName() {
        return overviewName;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public int getDefaultFloorNum() {
        return defaultFloorNum;
    }
}
