/*
 * Wraps an SDK CameraUpdate in the BaseCameraUpdate type; getOriginalObj returns it unchanged,
 * cast unchecked to whatever type the caller expects.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import com.meituan.qcs.android.map.model.BaseCameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;

class MeituanCameraUpdateImpl extends BaseCameraUpdate {
    private CameraUpdate cameraUpdate;


    public MeituanCameraUpdateImpl(CameraUpdate cameraUpdate) {
        this.cameraUpdate = cameraUpdate;
    }

    @Override
    public <T> T getOriginalObj() {
        return (T) cameraUpdate;
    }
}
