/*
 * Wraps another MapOverlay and forwards every interface call to it unchanged. Visibility, alpha,
 * level, z-index, removal, id, unit lookup by LatLng and option updates therefore all act on the
 * wrapped overlay. The wrapped object is fixed at construction and can be obtained again as an
 * IMapElement through getMapElement.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapOverlay;

/**
 * 代理实现蜂窝Overlay
 */
public class HoneyCombOverlay implements MapOverlay {

    private final MapOverlay delegate;

    public HoneyCombOverlay(MapOverlay overlay) {
        // The wrapper keeps no state of its own, so all reads reflect the wrapped overlay.
        this.delegate = overlay;
    }

    @Override
    public void setAlpha(float alpha) {
        delegate.setAlpha(alpha);
    }

    @Override
    public void setLevel(int level){
        delegate.setLevel(level);
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public void setVisible(final boolean visible) {
        delegate.setVisible(visible);
    }

    @Override
    public float getZIndex() {
        return delegate.getZIndex();
    }

    @Override
    public void setZIndex(float index) {
        delegate.setZIndex(index);
    }

    @Override
    public void remove() {
        delegate.remove();
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public HoneyCombUnit getUnit(LatLng latLng) {
        return delegate.getUnit(latLng);
    }

    @Override
    public void updateHoneyCombOverlay(HoneyCombOverlayOptions options) {
        delegate.updateHoneyCombOverlay(options);
    }

    public IMapElement getMapElement() {
        // This returns the wrapped overlay itself, not this wrapper, so an identity comparison of
        // the result against the wrapper will not match.
        return delegate;
    }
}
