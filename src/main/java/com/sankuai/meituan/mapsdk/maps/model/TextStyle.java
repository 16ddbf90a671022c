package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How a text on the map is set; the options of a kind of text extend it.
 */
public class TextStyle {
}
