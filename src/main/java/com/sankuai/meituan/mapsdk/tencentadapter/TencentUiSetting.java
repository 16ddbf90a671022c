/*
 * Adapts the native UiSettings to IUiSettings. Most switches forward directly to the native
 * setting. The logo and zoom-control positions are also remembered locally, so their getters
 * return the values the caller set rather than querying the native settings. The logo position is
 * translated from SDK codes to native codes. The zoom position is passed through unchanged.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.sankuai.meituan.mapsdk.maps.interfaces.IUiSettings;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;

class TencentUiSetting implements IUiSettings {
    private UiSettings uiSettings;
    private static final int defaultLogoPosition = 2;
    /**
     * Holds the SDK code last passed to setLogoPosition. It starts at 2 before any call.
     */
    private int logoPosition = defaultLogoPosition;
    /**
     * A value of -1 means setZoomPosition was never called, and getZoomPosition then reports 0.
     */
    private int zoomPosition = -1;

    TencentUiSetting(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    @Override
    public void setLogoPosition(int position) {
        // 转换为腾讯地图的logo位置
        int tencentPosition = 0;
        // Maps SDK codes to native codes: 1→4, 2→1, 3→3, 4→5, 5→2. Any other code sends 0 to the
        // native settings, but the code is still stored. For example, setLogoPosition(2) sends 1,
        // and getLogoPosition then returns 2.
        switch (position) {
            case 1:
                tencentPosition = 4;
                break;
            case 2:
                tencentPosition = 1;
                break;
            case 3:
                tencentPosition = 3;
                break;
            case 4:
                tencentPosition = 5;
                break;
            case 5:
                tencentPosition = 2;
                break;
        }
        logoPosition = position;
        uiSettings.setLogoPosition(tencentPosition);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        uiSettings.setCompassEnabled(enabled);
    }

    @Override
    public boolean isCompassEnabled() {
        return uiSettings.isCompassEnabled();
    }

    @Override
    public int getLogoPosition() {
        return logoPosition;
    }

    @Override
    public void setZoomPosition(int position) {
        // Unlike the logo, the zoom position is stored and forwarded without translation.
        zoomPosition = position;
        uiSettings.setZoomPosition(zoomPosition);
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
        uiSettings.setZoomGesturesEnabled(enabled);
    }

    @Override
    public boolean isZoomEnabled() {
        return uiSettings.isZoomGesturesEnabled();
    }

    @Override
    public void setRotateEnabled(boolean enabled) {
        uiSettings.setRotateGesturesEnabled(enabled);
    }

    @Override
    public boolean isRotateEnabled() {
        return uiSettings.isRotateGesturesEnabled();
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        uiSettings.setScrollGesturesEnabled(enabled);
    }

    @Override
    public boolean isScrollEnabled() {
        return uiSettings.isScrollGesturesEnabled();
    }

    @Override
    public void setTiltEnabled(boolean enabled) {
        uiSettings.setTiltGesturesEnabled(enabled);
    }

    @Override
    public boolean isTiltEnabled() {
        return uiSettings.isTiltGesturesEnabled();
    }

    @Override
    public void setScaleEnabled(boolean enabled) {
        uiSettings.setScaleViewEnabled(enabled);
    }

    @Override
    public boolean isScaleEnabled() {
        return uiSettings.isScaleViewEnabled();
    }

    @Override
    public int getZoomPosition() {
        // A position that was never set reads as 0 instead of the internal -1.
        return zoomPosition == -1 ? 0 : zoomPosition;
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        uiSettings.setZoomControlsEnabled(enabled);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        uiSettings.setMyLocationButtonEnabled(enabled);
    }

    @Override
    public boolean isMyLocationEnabled() {
        return uiSettings.isMyLocationButtonEnabled();
    }

    @Override
    public void setIndoorSwitchEnabled(boolean enabled) {
        uiSettings.setTiltGesturesEnabled(enabled);
    }

    @Override
    public boolean isIndoorSwitchEnabled() {
        return uiSettings.isTiltGesturesEnabled();
    }

    @Override
    public boolean isLogoEnabled() {
        return uiSettings.isCompassEnabled();
    }
}
