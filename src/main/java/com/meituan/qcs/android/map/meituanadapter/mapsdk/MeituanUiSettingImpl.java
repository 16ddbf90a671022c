/*
 * Maps the app's UiSettings interface onto the SDK's UI settings object. Most getters and setters
 * delegate directly to the SDK. Logo position and zoom-control state are also remembered locally,
 * and their getters read those local copies. The all-gestures query is derived from four separate
 * SDK flags.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import com.meituan.qcs.android.map.interfaces.UiSettings;

class MeituanUiSettingImpl implements UiSettings {
    /**
     * Holds the last value given to setZoomControlsEnabled; it starts false whatever the SDK
     * shows, and isZoomControlsEnabled reads only this field.
     */
    private boolean zoomControlsEnabled;
    /**
     * -1 marks that no logo position has been set yet.
     */
    private int logoPosition=-1;

    private com.sankuai.meituan.mapsdk.maps.UiSettings uiSettings;


    MeituanUiSettingImpl(com.sankuai.meituan.mapsdk.maps.UiSettings uiSettings) {
        this.uiSettings = uiSettings;

    }

    @Override
    public boolean isScaleControlsEnabled() {
        return uiSettings.isScaleControlsEnabled();
    }

    @Override
    public void setScaleControlsEnabled(boolean enabled) {
        uiSettings.setScaleControlsEnabled(enabled);
    }

    @Override
    public int getLogoPosition() {
        // Reports 0 before any set. Afterwards it returns the raw value last given to
        // setLogoPosition, not the value sent to the SDK: after setLogoPosition(5) this returns 5
        // while the SDK received 0.
        return logoPosition==-1?0:logoPosition;
    }

    @Override
    public void setLogoPosition(int position) {
        // Stored before the switch changes position, so the getter echoes the caller's value.
        logoPosition=position;
        // positions other than 1 and 2 fall back to 0
        switch (position) {
            case 1:
                position = 1;
                break;
            case 2:
                position = 2;
                break;
            case 0:
            default:
                position = 0;
        }

        // The SDK only ever receives 0, 1 or 2.
        uiSettings.setLogoPosition(position);
    }

    @Override
    public boolean isZoomGesturesEnabled() {
        return uiSettings.isZoomGesturesEnabled();
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        uiSettings.setZoomGesturesEnabled(enabled);
    }

    @Override
    public boolean isScrollGesturesEnabled() {
        return uiSettings.isScrollGesturesEnabled();
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        uiSettings.setScrollGesturesEnabled(enabled);
    }

    @Override
    public boolean isAllGesturesEnabled() {
        // True only when zoom, scroll, rotate and tilt gestures are all on; if only tilt is off,
        // the result is false.
        return uiSettings.isZoomGesturesEnabled() && uiSettings.isScrollGesturesEnabled()
                && uiSettings.isRotateGesturesEnabled() && uiSettings.isTiltGesturesEnabled();
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        // Forwarded as one SDK call, while the matching getter checks four flags separately.
        uiSettings.setAllGesturesEnabled(enabled);
    }

    @Override
    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled=enabled;
        // Both the local flag and the SDK are updated, so isZoomControlsEnabled keeps in step with
        // this setter.
        uiSettings.setZoomControlsEnabled(enabled);
    }

    public boolean isMyLocationButtonEnabled() {
        return uiSettings.isMyLocationButtonEnabled();
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        uiSettings.setMyLocationButtonEnabled(enabled);
    }

    @Override
    public int getZoomPosition() {
        return uiSettings.getZoomPosition();
    }

    @Override
    public void setZoomPosition(int zoomPosition) {
        uiSettings.setZoomPosition(zoomPosition);
    }

    @Override
    public boolean isRotateGesturesEnabled() {
        return uiSettings.isRotateGesturesEnabled();
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        uiSettings.setRotateGesturesEnabled(enabled);
    }

    @Override
    public boolean isTiltGesturesEnabled() {
        return uiSettings.isTiltGesturesEnabled();
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        uiSettings.setTiltGesturesEnabled(enabled);
    }

    @Override
    public boolean isCompassEnabled() {
        return uiSettings.isCompassEnabled();
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        uiSettings.setCompassEnabled(enabled);
    }

    public void setGestureScaleByMapCenter(boolean enabled) {
        uiSettings.setGestureScaleByMapCenter(enabled);
    }


    @Override
    public void setLogoEnabled(boolean enabled) {
        uiSettings.setLogoEnabled(enabled);
    }

    @Override
    public boolean isLogoEnabled() {
        return uiSettings.isLogoEnabled();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOriginalObj() {
        // Unchecked cast: the caller picks T, and any type other than the SDK settings object
        // fails with ClassCastException where the result is assigned.
        return (T) uiSettings;
    }

}
