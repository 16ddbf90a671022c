package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * Whose zoom levels a map view follows.
 */
public enum ZoomMode {
    AMAP, MEITUAN, TENCENT
}
