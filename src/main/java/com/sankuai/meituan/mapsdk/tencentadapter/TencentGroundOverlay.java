/*
 * Implements the ground overlay interface for the Tencent adapter with no backing object and no
 * fields. Every setter and remove() has an empty body, and every getter returns a fixed default.
 * That default is null for the icon, bounds, position, extra info and id; 0 for bearing, anchors,
 * sizes, transparency and z index; and false for visibility. Because nothing is stored, a value
 * passed to a setter is never returned by the matching getter.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.os.Bundle;

import com.sankuai.meituan.mapsdk.maps.interfaces.IGroundOverlay;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * 腾讯的地图实现类，用于地图接口之间的适配
 */
class TencentGroundOverlay implements IGroundOverlay {
    @Override
    public void remove() {

    }

    @Override
    public void setIcon(BitmapDescriptor icon) {

    }

    @Override
    public BitmapDescriptor getIcon() {
        return null;
    }

    @Override
    public void setBearing(float bearing) {

    }

    @Override
    public float getBearing() {
        return 0;
    }

    @Override
    public LatLngBounds getBounds() {
        return null;
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {

    }

    @Override
    public float getAnchorX() {
        return 0;
    }

    @Override
    public float getAnchorY() {
        return 0;
    }

    @Override
    public LatLng getPosition() {
        return null;
    }

    @Override
    public void setAnchor(float u, float v) {

    }

    @Override
    public void setDimensions(float width, float height) {

    }

    @Override
    public void setHeight(float height) {

    }

    @Override
    public double getHeight() {
        return 0;
    }

    @Override
    public float getTransparency() {
        return 0;
    }

    @Override
    public void setTransparency(float transparency) {

    }

    @Override
    public void setVisible(boolean isVisible) {

    }

    /**
     * Returns false even right after setVisible(true), since setVisible stores nothing.
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setPosition(LatLng position) {

    }

    @Override
    public double getWidth() {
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
    public Bundle getExtraInfo() {
        return null;
    }

    @Override
    public void setBounds(LatLngBounds bounds) {

    }

    /**
     * Returns null for every instance, so ids cannot tell two of these objects apart.
     */
    @Override
    public String getId() {
        return null;
    }
}
