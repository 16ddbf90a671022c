/*
 * Declares switches and read-backs for map controls and gestures. These are compass, zoom, zoom
 * controls, rotate, scroll, tilt, scale, my location and the indoor switch. It also holds the logo
 * and zoom positions as int codes.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

public interface IUiSettings {

    void setCompassEnabled(boolean enable);

    void setLogoPosition(int position);

    boolean isCompassEnabled();

    int getLogoPosition();

    void setZoomEnabled(boolean enable);

    boolean isZoomEnabled();

    void setZoomPosition(int position);

    boolean isRotateEnabled();

    void setRotateEnabled(boolean enable);

    boolean isScrollEnabled();

    void setScrollEnabled(boolean enable);

    boolean isTiltEnabled();

    void setTiltEnabled(boolean enable);

    boolean isScaleEnabled();

    void setScaleEnabled(boolean enable);

    int getZoomPosition();

    /**
     * No reader is declared to match this switch.
     */
    void setZoomControlsEnabled(boolean enable);

    boolean isMyLocationEnabled();

    void setMyLocationEnabled(boolean enable);

    boolean isIndoorSwitchEnabled();

    void setIndoorSwitchEnabled(boolean enable);

    boolean isLogoEnabled();
}
