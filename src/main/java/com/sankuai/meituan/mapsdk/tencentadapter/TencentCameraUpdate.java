/*
 * Wraps a Tencent camera update so SDK code can carry it as an ICameraUpdate. getNativeUpdate
 * returns the stored Tencent update, typed as Object.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.sankuai.meituan.mapsdk.maps.interfaces.ICameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;

class TencentCameraUpdate implements ICameraUpdate{

    private CameraUpdate cameraUpdate;

    TencentCameraUpdate(CameraUpdate cameraUpdate){
        this.cameraUpdate = cameraUpdate;
    }

    @Override
    public Object getNativeUpdate() {
        return cameraUpdate;
    }
}
