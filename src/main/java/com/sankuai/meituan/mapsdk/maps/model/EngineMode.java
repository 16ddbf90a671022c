package com.sankuai.meituan.mapsdk.maps.model;

/**
 * Whether a map view makes its own engine or reuses one that another view made under the same tag.
 */
public enum EngineMode {
    DEFAULT, REUSE
}
