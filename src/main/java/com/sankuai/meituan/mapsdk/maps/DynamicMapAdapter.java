package com.sankuai.meituan.mapsdk.maps;

/**
 * The adapter of a map view that names no map type: the type that MapsInitializer was set up with,
 * remapped by the stored server config like any other.
 */
class DynamicMapAdapter extends SpecialMapAdapter {

    DynamicMapAdapter() {
        super(MapsInitializer.getMapType());
    }
}
