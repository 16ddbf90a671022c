package com.sankuai.meituan.mapsdk.maps.model;

/**
 * One cell of a honeycomb overlay.
 */
public class HoneyCombUnit {
}
