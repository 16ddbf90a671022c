/*
 * Exposes a Tencent heat overlay through the IHeatOverlay interface, forwarding remove and getId
 * directly to the wrapped overlay. The overlay is held in a package-visible field.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.os.RemoteException;

import com.sankuai.meituan.mapsdk.maps.interfaces.IHeatOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay;

class TencentHeatOverlay implements IHeatOverlay {

    HeatOverlay heatOverlay;

    TencentHeatOverlay(HeatOverlay heatOverlay){
        this.heatOverlay = heatOverlay;
    }

    @Override
    public void remove() throws RemoteException {
        heatOverlay.remove();
    }

    @Override
    public String getId() throws RemoteException {
        return heatOverlay.getId();
    }

}
