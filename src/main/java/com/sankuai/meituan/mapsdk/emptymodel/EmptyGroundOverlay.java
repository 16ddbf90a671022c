/*
 * Implements the ground overlay interface with no state: every setter ignores its arguments and
 * every getter returns a fixed default of null, false or zero, so calls on it have no effect.
 */
package com.sankuai.meituan.mapsdk.emptymodel;

import android.os.Bundle;

import com.sankuai.meituan.mapsdk.maps.interfaces.IGroundOverlay;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

public class EmptyGroundOverlay implements IGroundOverlay {

    @Override
    public void setVisible(boolean visible) {

    }

    /**
     * Returns false even right after setVisible(true), since nothing is stored.
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void remove() {

    }

    /**
     * The id is always null, so any code that keys overlays by id must allow for a null key.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public void setPosition(LatLng position) {

    }

    @Override
    public LatLng getPosition() {
        return null;
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {

    }

    @Override
    public Bundle getExtraInfo() {
        return null;
    }

    @Override
    public void setDimensions(float width, float height) {

    }

    @Override
    public void setHeight(float height) {

    }

    /**
     * Width and height stay 0 after setDimensions or setHeight.
     */
    @Override
    public double getWidth() {
        return 0;
    }

    @Override
    public double getHeight() {
        return 0;
    }

    @Override
    public void setAnchor(float u, float v) {

    }

    /**
     * Anchor values read back as 0, whatever setAnchor was given.
     */
    @Override
    public float getAnchorX() {
        return 0;
    }

    @Override
    public float getAnchorY() {
        return 0;
    }

    @Override
    public void setBearing(float bearing) {

    }

    @Override
    public float getBearing() {
        return 0;
    }

    @Override
    public void setZIndex(float zIndex) {

    }

    @Override
    public float getZIndex() {
        return 0;
    }

    @Override
    public void setTransparency(float transparency) {

    }

    @Override
    public float getTransparency() {
        return 0;
    }

    @Override
    public void setIcon(BitmapDescriptor bitmapDescriptor) {

    }

    @Override
    public BitmapDescriptor getIcon() {
        return null;
    }

    @Override
    public void setBounds(LatLngBounds bounds) {

    }

    /**
     * Bounds, like the icon, read back as null, so callers must null-check before using them.
     */
    @Override
    public LatLngBounds getBounds() {
        return null;
    }
}
