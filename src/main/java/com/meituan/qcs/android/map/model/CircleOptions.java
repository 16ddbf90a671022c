/*
 * Chainable settings for a map circle: each setter stores one value and returns this, so calls can
 * be chained, and each getter returns the stored value unchanged. No setter validates its value.
 */
package com.meituan.qcs.android.map.model;

import android.support.annotation.NonNull;

public class CircleOptions {
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;
    private boolean visible;
    private double radius;
    private int zIndex;
    private LatLng center;

    /**
     * Defaults are an opaque grey stroke and an opaque green fill as ARGB ints, stroke width 10,
     * visible, zIndex 0 and radius 0. The center stays null until setCenter is called.
     */
    public CircleOptions() {
        strokeColor = 0xFF888888;
        fillColor = 0xFF00FF00;
        strokeWidth = 10.0f;
        visible = true;
        radius = 0;
        zIndex = 0;
        center = null;
    }

    /**
     * 设置圆心坐标
     *
     * @param center 圆心坐标
     */
    public CircleOptions setCenter(@NonNull LatLng center) {
        // @NonNull is only an annotation and does not reject null at runtime, so a null center is
        // stored as given.
        this.center = center;
        return this;
    }

    /**
     * 设置圆的半径
     *
     * @param radius 半径,  单位为 米
     */
    public CircleOptions setRadius(double radius) {
        // Zero or negative radii are stored without checks.
        this.radius = radius;
        return this;
    }

    /**
     * 设置圆周上线条的宽度
     *
     * @param width 圆周上线条的宽度
     */
    public CircleOptions setStrokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    /**
     * 设置圆周的线条颜色
     *
     * @param color 线条颜色
     */
    public CircleOptions setStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    /**
     * 设置圆圈内部区域的填充色
     *
     * @param color 填充色
     */
    public CircleOptions setFillColor(int color) {
        fillColor = color;
        return this;
    }

    /**
     * 设置圆的覆盖物z轴ID, 可选
     * 当发生圆与圆之间的覆盖叠加时, 可用于设定多个圆之间覆盖的顺序
     *
     * @param zIndex
     */
    public CircleOptions setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * 设置圆的覆盖物是否可见, 可选
     *
     * @param visible
     */
    public CircleOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 重写toString方法
     */
    @Override
    public String toString() {
        // Colors are appended as signed decimal ints, so the default stroke 0xFF888888 prints as
        // -7829368.
        return "CircleOptions[" +
                "center:" + center +
                ",radius:" + radius +
                ",strokeColor:" + strokeColor +
                ",fillColor:" + fillColor +
                ",strokeWidth:" + strokeWidth +
                ",isVisible:" + visible +
                ",zIndex:" + zIndex +
                "]";
    }
}
