package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The options a ground overlay is added with.
 */
public class GroundOverlayOptions {
}
