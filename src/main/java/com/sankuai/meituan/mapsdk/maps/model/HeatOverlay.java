package com.sankuai.meituan.mapsdk.maps.model;

import android.os.RemoteException;

import com.sankuai.meituan.mapsdk.maps.interfaces.IHeatOverlay;

public class HeatOverlay {

    private IHeatOverlay heatOverlay;

    public HeatOverlay(IHeatOverlay heatOverlay) {
        this.heatOverlay = heatOverlay;
    }

    /**
     * RemoteException is rethrown wrapped in RuntimeException, so callers need no checked
     * handling.
     */
    public void remove() {
        try {
            heatOverlay.remove();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        try {
            return heatOverlay.getId();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
