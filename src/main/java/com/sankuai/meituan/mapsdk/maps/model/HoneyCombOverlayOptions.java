package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The options a honeycomb overlay is drawn with.
 */
public class HoneyCombOverlayOptions {
}
