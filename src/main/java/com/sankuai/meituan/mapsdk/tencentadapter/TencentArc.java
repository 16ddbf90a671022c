/*
 * Exposes a Tencent Polyline through the SDK's arc interface, forwarding each getter and setter to
 * the wrapped line. Every method checks for a null polyline first. In that case getters return 0,
 * false or null, and setters and remove do nothing, so a wrapper built with null is inert rather
 * than throwing.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.sankuai.meituan.mapsdk.maps.interfaces.IArc;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;

public class TencentArc implements IArc {

    /**
     * Set once by the constructor and never replaced. remove() does not clear it, so later calls
     * still reach the removed polyline.
     */
    private Polyline polyline;

    public TencentArc(Polyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public String getId() {
        if (polyline == null) {
            return null;
        }
        return polyline.getId();
    }

    @Override
    public int getColor() {
        if (polyline == null) {
            return 0;
        }
        return polyline.getColor();
    }

    @Override
    public float getWidth() {
        if (polyline == null) {
            return 0;
        }
        return polyline.getWidth();
    }

    @Override
    public float getZIndex() {
        if (polyline == null) {
            return 0;
        }
        return polyline.getZIndex();
    }

    @Override
    public boolean isVisible() {
        if (polyline == null) {
            return false;
        }
        return polyline.isVisible();
    }

    @Override
    public void remove() {
        if (polyline == null) {
            return;
        }
        polyline.remove();
    }

    @Override
    public void setColor(int color) {
        if (polyline == null) {
            return;
        }
        polyline.setColor(color);
    }

    @Override
    public void setWidth(float width) {
        if (polyline == null) {
            return;
        }
        polyline.setWidth(width);
    }

    @Override
    public void setVisible(boolean visible) {
        if (polyline == null) {
            return;
        }
        polyline.setVisible(visible);
    }

    @Override
    public void setZIndex(float zIndex) {
        if (polyline == null) {
            return;
        }
        // The Tencent polyline takes an int z index, so the float is truncated toward zero: 2.7
        // becomes 2 and -1.5 becomes -1. getZIndex returns whatever the polyline reports.
        polyline.setZIndex((int) zIndex);
    }
}
