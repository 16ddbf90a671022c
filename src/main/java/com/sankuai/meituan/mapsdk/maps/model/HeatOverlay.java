package com.sankuai.meituan.mapsdk.maps.model;

import android.os.RemoteException;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.interfaces.IHeatOverlay;

/**
 * A heat layer on the map. As a map element it keeps its own visibility and z index, which the
 * engine's heat layer does not take.
 */
public class HeatOverlay implements IMapElement {

    private IHeatOverlay heatOverlay;
    private boolean visible = true;
    private float zIndex;

    public HeatOverlay(IHeatOverlay heatOverlay) {
        this.heatOverlay = heatOverlay;
    }

    /**
     * RemoteException is rethrown wrapped in RuntimeException, so callers need no checked
     * handling.
     */
    @Override
    public void remove() {
        try {
            heatOverlay.remove();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getId() {
        try {
            return heatOverlay.getId();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    public IMapElement getMapElement() {
        return this;
    }
}
