/*
 * Stand-in for the map SDK's own engine (MapViewImpl), a renderer that is not in the program: it holds its map
 * and hands each map change to the listeners added; nothing is drawn.
 */
package com.sankuai.meituan.mapsdk.core;

import com.sankuai.meituan.mapsdk.core.interfaces.OnMapChangedListener;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapViewImpl implements OnMapChangedListener {

    private final MapImpl map;
    private final List<OnMapChangedListener> listeners = new CopyOnWriteArrayList<>();

    public MapViewImpl(MapImpl map) {
        this.map = map;
    }

    public MapImpl getMap() {
        return map;
    }

    public void addOnMapChangedListener(OnMapChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onMapChanged(int mapChange, CameraPosition cameraPosition) {
        for (OnMapChangedListener listener : listeners) {
            listener.onMapChanged(mapChange, cameraPosition);
        }
    }
}
