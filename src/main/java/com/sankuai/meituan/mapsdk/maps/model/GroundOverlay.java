package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A picture laid on the map between bounds.
 */
public class GroundOverlay {
}
