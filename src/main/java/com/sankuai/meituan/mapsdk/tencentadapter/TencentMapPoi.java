/*
 * Adapts a Tencent MapPoi to the SDK's POI interface, returning its name directly and converting
 * its position with ConvertUtils.toLatLng on each call.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapPoi;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MapPoi;

public class TencentMapPoi implements IMapPoi {

    private MapPoi poi;

    TencentMapPoi(MapPoi poi){
        this.poi = poi;
    }

    @Override
    public String getName() {
        return poi.getName();
    }

    @Override
    public LatLng getPosition() {
        return ConvertUtils.toLatLng(poi.getPosition());
    }
}
