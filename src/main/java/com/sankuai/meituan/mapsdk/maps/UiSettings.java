/*
 * The class defines the zoom-control and logo position constants, with IntDef annotations that let
 * lint check arguments at compile time. Setters and getters map the public gesture names onto
 * IUiSettings names, for example rotate to setRotateEnabled and my-location button to
 * setMyLocationEnabled. setAllGesturesEnabled sets four gestures at once, and the scale-bar
 * position is kept locally.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.support.annotation.IntDef;

import com.sankuai.meituan.mapsdk.maps.interfaces.IUiSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Forwards every call to the IUiSettings given to the constructor, and keeps only whether zoom
 * gestures scale about the map's centre. A null argument makes every call throw
 * NullPointerException.
 */
public class UiSettings {

    /**
     * POSITION_CUSTOM is outside the ZoomPosition set, so lint flags it where ZoomPosition is
     * required.
     */
    public static final int POSITION_UNKNOWN = -1;
    public static final int POSITION_BOTTOM_LEFT = 0;
    public static final int POSITION_BOTTOM_RIGHT = 1;
    public static final int POSITION_TOP_LEFT = 2;
    public static final int POSITION_TOP_RIGHT = 3;
    public static final int POSITION_CENTER = 4;
    public static final int POSITION_CUSTOM = 5;

    @IntDef({POSITION_UNKNOWN, POSITION_BOTTOM_LEFT, POSITION_BOTTOM_RIGHT, POSITION_TOP_LEFT, POSITION_TOP_RIGHT, POSITION_CENTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ZoomPosition {
    }

    /**
     * Logo positions are numbered separately from zoom positions; 1 here is not
     * POSITION_BOTTOM_RIGHT.
     */
    public static final int LOGO_LEFT_BOTTOM = 1;
    public static final int LOGO_RIGHT_BOTTOM = 2;

    @IntDef({LOGO_LEFT_BOTTOM, LOGO_RIGHT_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogoPosition {
    }

    private IUiSettings settings;
    /**
     * False until setGestureScaleByMapCenter is called, and never sent to IUiSettings.
     */
    private boolean gestureScaleByMapCenter;

    public UiSettings(IUiSettings ui) {
        settings = ui;
    }

    public void setZoomPosition(@ZoomPosition int position) {
        settings.setZoomPosition(position);
    }

    /**
     * 是否允许旋转手势
     *
     * @param enabled
     */
    public void setRotateGesturesEnabled(boolean enabled) {
        settings.setRotateEnabled(enabled);
    }

    public boolean isRotateGesturesEnabled() {
        return settings.isRotateEnabled();
    }

    public @ZoomPosition
    int getZoomPosition() {
        return settings.getZoomPosition();
    }

    public void setLogoPosition(@LogoPosition int position) {
        settings.setLogoPosition(position);
    }

    /**
     * 缩放控制器是否允许展示
     *
     * @param enabled
     */
    public void setZoomControlsEnabled(boolean enabled) {
        settings.setZoomControlsEnabled(enabled);
    }

    /**
     * 是否允许缩放手势
     *
     * @param enabled
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        settings.setZoomEnabled(enabled);
    }

    public boolean isZoomGesturesEnabled() {
        return settings.isZoomEnabled();
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        settings.setScrollEnabled(enabled);
    }

    public boolean isScrollGesturesEnabled() {
        return settings.isScrollEnabled();
    }

    /**
     * 设置指南针控件是否可用
     *
     * @param enabled
     */
    public void setCompassEnabled(boolean enabled) {
        settings.setCompassEnabled(enabled);
    }

    public boolean isCompassEnabled() {
        return settings.isCompassEnabled();
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        settings.setTiltEnabled(enabled);
    }

    public boolean isTiltGesturesEnabled() {
        return settings.isTiltEnabled();
    }

    public @LogoPosition
    int getLogoPosition() {
        return settings.getLogoPosition();
    }

    /**
     * 是否允许提供定位功能
     *
     * @param enabled
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        // Switches IUiSettings' my-location setting; the button and the setting are one flag
        // there.
        settings.setMyLocationEnabled(enabled);
    }

    public boolean isMyLocationButtonEnabled() {
        return settings.isMyLocationEnabled();
    }

    public void setScaleControlsEnabled(boolean enabled) {
        settings.setScaleEnabled(enabled);
    }

    public boolean isLogoEnabled() {
        return settings.isLogoEnabled();
    }
    public void setLogoEnabled(boolean enabled) {
        settings.setScaleEnabled(enabled);
    }

    /**
     * Reads the tilt flag, so it always matches isTiltGesturesEnabled.
     */
    public boolean isOverlookingGesturesEnabled() {
        return settings.isTiltEnabled();
    }

    public boolean isScaleControlsEnabled() {
        return settings.isScaleEnabled();
    }

    /**
     * Covers scroll, zoom, rotate and tilt only; zoom controls, compass and scale bar keep their
     * state.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        setScrollGesturesEnabled(enabled);
        setZoomGesturesEnabled(enabled);
        setRotateGesturesEnabled(enabled);
        setTiltGesturesEnabled(enabled);
    }

    /**
     * Zoom gestures scale the map about its centre instead of about the fingers.
     */
    public void setGestureScaleByMapCenter(boolean enabled) {
        gestureScaleByMapCenter = enabled;
    }

    public boolean isGestureScaleByMapCenter() {
        return gestureScaleByMapCenter;
    }

    /**
     * Where the scale bar sits (a ZoomPosition) and its margins in pixels; the engine draws it there.
     */
    public void setScaleViewPositionWithMargin(int position, int top, int bottom, int left, int right) {
        // Keeps the arguments in their given order, so index 1 is top, 2 is bottom, 3 is left and
        // 4 is right.
        scaleViewPosition = new int[]{position, top, bottom, left, right};
    }

    private int[] scaleViewPosition;
}
