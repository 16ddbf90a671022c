/*
 * Collects the settings for a new marker through chained setters that each return this instance,
 * and its getters read them back unchanged. Defaults: the default marker icon, anchor (0.5, 1),
 * z-index 20, visible, clickable and info window enabled, not flat, not draggable, rotation 0.
 * Position, title and snippet start null. Nothing here enforces @NonNull, so a null passed to
 * those setters is stored.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class MarkerOptions {
    /**
     * Fetched from BitmapDescriptorFactory each time an options object is constructed, so getIcon
     * never returns null unless setIcon is given null.
     */
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarkerIcon();
    private boolean flat = false;
    private boolean visible = true;
    private String title;
    private float anchorU = 0.5f;
    /**
     * The default anchor differs from LocationStyle, whose anchor starts at 0.5 on both axes.
     */
    private float anchorV = 1;
    private String snippet;
    private LatLng position;
    private boolean draggable;
    /**
     * zIndex is an int here, while Marker.setZIndex takes a float, so these options cannot express
     * a fractional layer.
     */
    private int zIndex = 20;
    private float rotation = 0;
    private boolean clickable = true;
    private boolean infoWindowEnable = true;
    /**
     * Stored as the very list given, so later changes to that list show through getIcons. It is
     * null until setIcons is called.
     */
    private ArrayList<BitmapDescriptor> icons;
    /**
     * Starts at 0. Unlike Marker.setInfoWindowOffset, it carries no x part.
     */
    private int infoWindowOffsetY;
    /**
     * select and fastLoad have no initializer and so start false, as Java does for boolean fields.
     */
    private boolean select;
    private boolean fastLoad;

    public MarkerOptions setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions setIcon(@NonNull BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions setPosition(@NonNull LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions setSnippet(@NonNull String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions setDraggable(boolean drawable) {
        this.draggable = drawable;
        return this;
    }

    public MarkerOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isFlat() {
        return flat;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public int getZIndex() {
        return zIndex;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isClickable() {
        return clickable;
    }

    public MarkerOptions infoWindowEnable(boolean infoWindowEnable) {
        this.infoWindowEnable = infoWindowEnable;
        return this;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    /**
     * Moves the info window up (a negative value) or down from its place above the marker, in pixels.
     */
    public MarkerOptions setInfoWindowOffsetY(int infoWindowOffsetY) {
        this.infoWindowOffsetY = infoWindowOffsetY;
        return this;
    }

    public int getInfoWindowOffsetY() {
        return infoWindowOffsetY;
    }

    public MarkerOptions select(boolean select) {
        this.select = select;
        return this;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Lets the engine show the marker before its icon is fully prepared.
     */
    public MarkerOptions fastLoad(boolean fastLoad) {
        this.fastLoad = fastLoad;
        return this;
    }

    public boolean isFastLoad() {
        return fastLoad;
    }
}
