/*
 * Stand-in for the Tencent map SDK (Marker): a marker on the map; it keeps what is set on it.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * Holds a marker's settings and draws nothing. Unlike the SDK, which plays an animation over its
 * duration, startAnimation applies the animation's end state at once, ignores the duration, and
 * calls the listener's start and end back to back before it returns. showInfoWindow only sets a
 * flag, which stays false unless the info window is enabled and the marker is visible.
 */
public final class Marker {

    private final String id;
    private final Removable owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private String title;
    private String snippet;
    private boolean draggable;
    private boolean visible;
    private float zIndex;
    private float rotation;
    private float alpha = 1f;
    private boolean clickable = true;
    private boolean infoWindowEnable;
    private boolean infoWindowShown;
    private int fixingX;
    private int fixingY;
    private int infoWindowOffsetX;
    private int infoWindowOffsetY;
    private Object tag;
    private Animation animation;

    /**
     * Whatever holds the marker and lets go of it on remove.
     */
    public interface Removable {
        void remove(Object overlay);
    }

    public Marker(String id, MarkerOptions options, Removable owner) {
        this.id = id;
        this.owner = owner;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
        visible = options.visible;
        zIndex = options.zIndex;
        infoWindowEnable = options.infoWindowEnable;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        if (!enable) {
            infoWindowShown = false;
        }
    }

    /**
     * Shows the info window when the marker has one enabled and is visible.
     */
    public void showInfoWindow() {
        infoWindowShown = infoWindowEnable && visible;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Where, in pixels, the marker is pinned on screen.
     */
    public void setFixingPoint(int x, int y) {
        fixingX = x;
        fixingY = y;
    }

    /**
     * Where, in pixels, the info window is moved from its place above the marker.
     */
    public void setInfoWindowOffset(int x, int y) {
        infoWindowOffsetX = x;
        infoWindowOffsetY = y;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /**
     * Runs the set animation to its end at once: nothing is drawn, so only its outcome is kept.
     */
    public boolean startAnimation() {
        if (animation == null) {
            return false;
        }
        animation.runOn(this);
        return true;
    }
}
