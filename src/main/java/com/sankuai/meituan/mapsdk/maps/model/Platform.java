package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The platform whose page shows a map view.
 */
public enum Platform {
    NATIVE,
    FLUTTER,
    MRN,
    MSC,
    MSI
}
