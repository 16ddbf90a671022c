package com.sankuai.meituan.mapsdk.mapcore.config;

/**
 * What a config tells the SDK to do (intent) and the map type it names.
 */
public class Command {

    private int intent;
    private int mapType;

    public int getIntent() {
        return intent;
    }

    public int getMapType() {
        return mapType;
    }
}
