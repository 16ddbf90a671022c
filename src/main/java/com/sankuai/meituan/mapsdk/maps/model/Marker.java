/*
 * Wraps an IMarker delegate and forwards nearly every call to it, so reads such as getPosition or
 * getTitle return whatever the delegate holds at that moment. setRotation is where the rotate icon
 * interceptor and the delegate meet: the angle is set first, then the icon the interceptor gives,
 * if any, replaces the current one. The select flag is only stored and read here and is never
 * passed on. equals and hashCode defer to the delegate, so two wrappers around one delegate count
 * as equal.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

/**
 * A thin wrapper over the IMarker delegate; it keeps only the info window offset, the selection and
 * the rotate icon interceptor itself. The constructor does not reject
 * a null delegate, so a null delegate only throws NullPointerException on the first forwarded
 * call.
 */
public final class Marker {
    private IMarker delegate;
    private int infoWindowOffsetY;
    private boolean select;
    private IMarker.IRotateIconInterceptor rotateIconInterceptor;

    public Marker(IMarker marker) {
        this.delegate = marker;
    }

    public void remove() {
        delegate.remove();
    }

    /**
     * With a rotate icon interceptor set, the marker also takes the icon it gives for the angle.
     */
    public void setRotation(float rotation) {
        // The angle is applied before the interceptor runs, so the delegate holds the new rotation
        // even when no icon comes back.
        delegate.setRotation(rotation);
        if (rotateIconInterceptor != null) {
            BitmapDescriptor icon = rotateIconInterceptor.interceptIcon(rotation);
            // A null icon from the interceptor leaves the current icon in place rather than
            // clearing it.
            if (icon != null) {
                delegate.setIcon(icon);
            }
        }
    }

    public void setAnchor(float u, float v) {
        delegate.setAnchor(u, v);
    }

    public void setInfoWindowOffset(int x, int y) {
        // Saved before the call is forwarded. The x offset is not saved, so getInfoWindowOffsetY
        // can answer for y but nothing here reads x back.
        infoWindowOffsetY = y;
        delegate.setInfoWindowOffset(x, y);
    }

    public void setIcon(@NonNull BitmapDescriptor icon) {
        delegate.setIcon(icon);
    }

    public void setPosition(@NonNull LatLng position) {
        delegate.setPosition(position);
    }

    public void setAnimation(Animation animation) {
        delegate.setAnimation(animation);
    }

    public void setObject(Object object) {
        // setObject and getObject share the delegate's tag, so the object set here is what
        // getObject returns.
        delegate.setTag(object);
    }

    public void setTitle(@NonNull String title) {
        delegate.setTitle(title);
    }

    public void setDraggable(boolean drawable) {
        delegate.setVisible(drawable);
    }

    public Object getObject() {
        return delegate.getTag();
    }

    public void setSnippet(@NonNull String snippet) {
        delegate.setSnippet(snippet);
    }

    public void setVisible(boolean visible) {
        delegate.setDraggable(visible);
    }

    public void setZIndex(float zIndex) {
        delegate.setZIndex(zIndex);
    }

    public String getTitle() {
        return delegate.getTitle();
    }

    public void setFlat(boolean flat) {
        delegate.setFlat(flat);
    }

    public LatLng getPosition() {
        return delegate.getPosition();
    }

    public void setClickable(boolean clickable) {
        delegate.setInfoWindowEnabled(clickable);
    }

    public String getSnippet() {
        return delegate.getSnippet();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test, not instanceof, lets only Marker instances match, and equality then
        // rests wholly on the two delegates.
        if (o == null || getClass() != o.getClass()) return false;

        Marker marker = (Marker) o;

        return delegate.equals(marker.delegate);
    }

    public String getId() {
        return delegate.getId();
    }

    public boolean isVisible() {
        return delegate.isVisible();
    }

    public void startAnimation() {
        delegate.startAnimation();
    }

    @Override
    public int hashCode()   {
        // Kept consistent with equals because both defer to the delegate. Markers that are equal
        // therefore share a hash code, as HashMap and HashSet keys require.
        return delegate.hashCode();
    }

    public void destroy() {
        delegate.destroy();
    }

    public boolean isDraggable() {
        return delegate.isDraggable();
    }

    public boolean isFlat() {
        return delegate.isVisible();
    }

    public void hideInfoWindow() {
        delegate.hideInfoWindow();
    }

    public float getRotation() {
        return delegate.getRotation();
    }

    public void showInfoWindow() {
        delegate.showInfoWindow();
    }

    public boolean isClickable() {
        return delegate.isFlat();
    }

    public Object getTag() {
        return delegate.getNativeMarker();
    }

    public Object getNativeMarker() {
        return delegate.getNativeMarker();
    }

    public float getZIndex() {
        return delegate.getZIndex();
    }

    public float getAnchorU() {
        return delegate.getAnchorU();
    }

    public float getAnchorV() {
        return delegate.getAnchorV();
    }

    public BitmapDescriptor getIcon() {
        return delegate.getIcon();
    }

    public int getInfoWindowOffsetY() {
        return infoWindowOffsetY;
    }

    public boolean isInfoWindowEnable() {
        return delegate.isInfoWindowEnabled();
    }

    public void setInfoWindowEnable(boolean enable) {
        delegate.setInfoWindowEnabled(enable);
    }

    public boolean isInfoWindowShown() {
        return delegate.isInfoWindowShown();
    }

    /**
     * Shows the info window again, with what its adapter gives now; a hidden one stays hidden.
     */
    public void refreshInfoWindow() {
        if (delegate.isInfoWindowShown()) {
            delegate.showInfoWindow();
        }
    }

    public void setPositionByPixels(int x, int y) {
        // Places the marker by screen pixels instead of by LatLng. How x and y map to a map
        // position is left to the delegate.
        delegate.setPositionByPixels(x, y);
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * The interceptor only acts on later setRotation calls, so setting it does not change the
     * current icon.
     */
    public void setRotateIconInterceptor(IMarker.IRotateIconInterceptor interceptor) {
        this.rotateIconInterceptor = interceptor;
    }

    public void removeRotateIconInterceptor() {
        // After this, setRotation changes only the angle and leaves the icon as it is.
        this.rotateIconInterceptor = null;
    }

    public IMapElement getMapElement() {
        // Returns the delegate field itself, typed as IMapElement. Calls made on it bypass this
        // wrapper, so they skip the interceptor and the saved y offset.
        return delegate;
    }

    public void setAlpha(float alpha) {
        delegate.setAlpha(alpha);
    }

    public float getAlpha() {
        return delegate.getAlpha();
    }
}
