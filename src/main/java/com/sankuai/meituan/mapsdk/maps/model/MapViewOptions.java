/*
 * Holds a map view's creation options as plain mutable fields with getters and setters. No setter
 * checks its argument, and every field except engineMode starts at null, false or 0.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.view.Surface;

import com.sankuai.meituan.mapsdk.maps.interfaces.ZoomMode;

/**
 * Options a map view is made with: the traffic style it shows, its engine mode and reuse tag, its zoom
 * mode, whether it uses the overseas map, its first camera, and the host's surface it draws into.
 */
public class MapViewOptions {
    private TrafficStyle trafficStyle;
    /**
     * This is the only field with a non-default start value, so a view built from untouched
     * options makes its own engine. Passing null to setEngineMode replaces this default with null.
     */
    private EngineMode engineMode = EngineMode.DEFAULT;
    private String reuseEngineTag;
    private ZoomMode zoomMode;
    private boolean overseasMap;
    private CameraPosition cameraPosition;
    /**
     * Surface, width and height are written together, and only by setExtSurface. This class
     * exposes only the surface through a getter.
     */
    private Surface extSurface;
    private int extSurfaceWidth;
    private int extSurfaceHeight;

    public EngineMode getEngineMode() {
        return engineMode;
    }

    public void setEngineMode(EngineMode engineMode) {
        this.engineMode = engineMode;
    }

    public String getReuseEngineTag() {
        return reuseEngineTag;
    }

    public void setReuseEngineTag(String reuseEngineTag) {
        this.reuseEngineTag = reuseEngineTag;
    }

    public ZoomMode getZoomMode() {
        return zoomMode;
    }

    public void setZoomMode(ZoomMode zoomMode) {
        this.zoomMode = zoomMode;
    }

    public boolean isOverseasMap() {
        return overseasMap;
    }

    /**
     * This sets overseasMap despite its name, and isOverseasMap reads the same field.
     */
    public void useOverseasMap(boolean overseasMap) {
        this.overseasMap = overseasMap;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public Surface getExtSurface() {
        return extSurface;
    }

    public void setExtSurface(Surface surface, int width, int height) {
        this.extSurface = surface;
        this.extSurfaceWidth = width;
        this.extSurfaceHeight = height;
    }

    public TrafficStyle getTrafficStyle() {
        return trafficStyle;
    }

    public void setTrafficStyle(TrafficStyle trafficStyle) {
        this.trafficStyle = trafficStyle;
    }
}
