package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.interfaces.ICameraUpdate;

/**
 * A camera change. It holds either an engine's update, or the message of a CameraUpdateFactory call that
 * is turned into the update of the engine in use when the map first asks for it.
 */
public final class CameraUpdate {

    private ICameraUpdate cameraUpdate;
    private final CameraUpdateMessage message;

    public CameraUpdate(ICameraUpdate cameraUpdate) {
        this.cameraUpdate = cameraUpdate;
        this.message = null;
    }

    public CameraUpdate(CameraUpdateMessage message) {
        this.message = message;
    }

    public CameraUpdateMessage getCameraUpdateMessage() {
        return message;
    }

    /**
     * The engine's own update object, or null when there is no engine for the map type in use.
     */
    public Object getNativeUpdate() {
        if (cameraUpdate == null && message != null) {
            cameraUpdate = CameraUpdateFactory.toEngineUpdate(message);
        }
        return cameraUpdate == null ? null : cameraUpdate.getNativeUpdate();
    }
}
