package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How restricting bounds fill the map: by their width or by their height.
 */
public enum RestrictBoundsFitMode {
    FIT_WIDTH, FIT_HEIGHT
}
