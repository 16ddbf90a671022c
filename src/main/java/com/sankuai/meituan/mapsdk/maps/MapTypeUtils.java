/*
 * Holds the map type of the map view last created, resumed or switched, starting from
 * MapsInitializer's type when the class loads.
 */
package com.sankuai.meituan.mapsdk.maps;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 当前正在使用的地图类型管理
 */
class MapTypeUtils {

    private static AtomicInteger mapType = new AtomicInteger(MapsInitializer.getMapType());

    private MapTypeUtils() {

    }

    static int getMapType() {
        return mapType.get();
    }

    static void setMapType(int type) {
        mapType.set(type);
    }
}
