/*
 * Adds map type, UI settings and visibility to the map lifecycle calls.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.UiSettings;

public interface IMapView extends IMap {

    void setMapType(int type);

    UiSettings getUiSettings();

    void setVisibility(int visibility);
}
