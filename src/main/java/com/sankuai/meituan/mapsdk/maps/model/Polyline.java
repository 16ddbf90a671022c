/*
 * Wraps an IPolyline delegate. Shape, colour, width, visibility, geodesic and erase changes go to
 * the delegate, while clickable, alpha and pattern are kept only in this object and passed on by
 * none of the code here. insertPoint is built from the delegate's getPoints and setPoints, so it
 * replaces the whole point list rather than adding one point in place.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private IPolyline delegate;
    /**
     * clickable starts true, alpha starts at 1 and pattern starts null; their setters change only
     * these fields.
     */
    private boolean clickable = true;
    private float alpha = 1f;
    private PolylineOptions.PatternItem pattern;

    public Polyline(IPolyline delegate) {
        this.delegate = delegate;
    }

    public void remove() {
        delegate.remove();
    }

    public void setWidth(float width) {
        delegate.setWidth(width);
    }

    public void setColor(int color) {
        delegate.setColor(color);
    }

    public void setPoint(int index, LatLng latLng) {
        delegate.setPoint(index, latLng);
    }

    public void setPoints(@NonNull List<LatLng> points) {
        delegate.setPoints(points);
    }

    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    public void setColors(int[] colors, int[] indexes) {
        // colors and indexes are passed as two parallel arrays, and no length check is made here.
        delegate.setColors(colors, indexes);
    }

    public String getId() {
        return delegate.getId();
    }

    public void setGeodesic(boolean geodesic) {
        delegate.setGeodesic(geodesic);
    }

    public void setZIndex(float zIndex) {
        delegate.setZIndex(zIndex);
    }

    public List<LatLng> getPoints() {
        return delegate.getPoints();
    }

    public boolean isGeodesic() {
        return delegate.isGeodesic();
    }

    public float getWidth() {
        return delegate.getZIndex();
    }

    public int getColor() {
        return delegate.getColor();
    }

    public float getZIndex() {
        return delegate.getWidth();
    }

    public boolean isVisible() {
        return delegate.isVisible();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public PolylineOptions.PatternItem getPattern() {
        return pattern;
    }

    public void setPattern(PolylineOptions.PatternItem pattern) {
        this.pattern = pattern;
    }

    public void setEraseable(boolean eraseable) {
        delegate.setEraseable(eraseable);
    }

    /**
     * Puts a point into the line before the point at index; an index past the end adds it last.
     */
    public void insertPoint(int index, LatLng latLng) {
        // Copied into a new list first, so the list the delegate returned is never changed and
        // setPoints gets a list of its own.
        List<LatLng> points = new ArrayList<>(delegate.getPoints());
        // The index is clamped to the range 0 to size. With 3 points, index 5 becomes 3 and
        // appends, and index -2 becomes 0 and puts the point first, so add never throws for range.
        points.add(Math.max(0, Math.min(index, points.size())), latLng);
        delegate.setPoints(points);
    }

    public IMapElement getMapElement() {
        return delegate;
    }
}
