/*
 * Wraps a Tencent Circle behind the ICircle interface, forwarding each setter and getter to the
 * wrapped circle and converting points between the two LatLng types. The center is also cached in
 * SDK form. setCenter stores it only after the Tencent call succeeds, and getCenter asks Tencent
 * only while nothing is cached.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.ICircle;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;

class TencentCircle implements ICircle {

    /**
     * Every method calls this without a null check, so the circle must be non-null.
     */
    private Circle circle;

    /**
     * The cached SDK center stays null until the first successful setCenter or getCenter.
     */
    private LatLng center;

    TencentCircle(Circle circle){
        this.circle = circle;
    }

    @Override
    public void remove() {
        this.circle.remove();
    }

    @Override
    public void setRadius(double radius) {
        this.circle.setRadius(radius);
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.circle.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setFillColor(int fillColor) {
        this.circle.setFillColor(fillColor);
    }

    @Override
    public void setCenter(@NonNull LatLng center) {
        // A null center is ignored. The cache is updated only after the Tencent call returns, so a
        // failed call keeps the previous value.
        if (center != null) {
            try {
                this.circle.setCenter(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(center.latitude, center.longitude));
                this.center = center;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.circle.setVisible(visible);
    }

    @Override
    public String getId() {
        return this.circle.getId();
    }

    @Override
    public void setZIndex(float zIndex) {
        // The value is truncated to int, e.g. 3.7 becomes 3, so getZIndex later returns 3.0.
        this.circle.setZIndex((int) zIndex);
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        this.circle.setStrokeColor(strokeColor);
    }

    @Override
    public boolean contains(@NonNull LatLng latLng) {
        // Returns false for a null point or when the Tencent check throws.
        boolean isValid = false;
        if(latLng != null){
            try {
                isValid = this.circle.contains(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude,latLng.longitude));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return isValid;
    }


    @Override
    public LatLng getCenter() {
        LatLng center = null;
        try {
            // The center is fetched from Tencent once. If that fails, null is returned and the
            // cache stays null, so the next call tries again.
            if(this.center == null) {
                com.tencent.tencentmap.mapsdk.maps.model.LatLng tencentLatlng = this.circle.getCenter();
                this.center = new LatLng(tencentLatlng.latitude,tencentLatlng.longitude);
            }
            center = this.center;
        }catch (Exception e){
            e.printStackTrace();
        }
        return center;
    }

    /**
     * 获取圆的半径
     * @return 返回圆的半径
     */
    @Override
    public double getRadius() {
        return this.circle.getRadius();
    }

    /**
     * 获取circle绘制时候的zindex值
     */
    @Override
    public float getZIndex() {
        return circle.getZIndex();
    }

    @Override
    public int getFillColor() {
        return circle.getFillColor();
    }

    @Override
    public int getStrokeColor() {
        return circle.getStrokeColor();
    }

    @Override
    public float getStrokeWidth() {
        return circle.getStrokeWidth();
    }

    @Override
    public boolean isVisible() {
        return circle.isVisible();
    }


}
