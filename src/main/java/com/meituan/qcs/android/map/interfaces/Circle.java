package com.meituan.qcs.android.map.interfaces;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.model.LatLng;

/**
 * Circle overlay defined by a LatLng center and a radius. Visibility, colors, stroke width and Z
 * order each have a getter and setter pair. contains tests a geographic point against the circle.
 * setCenter takes a non-null point.
 */
public interface Circle extends Overlay {
    /**
     * 删除一个圆
     */
    @Override
    void remove();

    /**
     * 设置的圆是否可见
     */
    void setVisible(boolean isVisible);

    /**
     * 设置圆的半径，需要传入double值
     */
    void setRadius(double radius);

    /**
     * 设置圆的中心点
     *
     * @param center 传入的地理坐标点
     */
    void setCenter(@NonNull LatLng center);

    /**
     * 圆中心点的位置
     *
     * @return 圆中心点的位置
     */
    LatLng getCenter();

    /**
     * 获取圆的半径
     *
     * @return 圆的半径
     */
    double getRadius();

    /**
     * 判断圆是否包含给定的坐标点
     *
     * @param point 需要判断的坐标
     * @return 是否包含
     */
    boolean contains(LatLng point);

    /**
     * 设置圆的填充色
     */
    void setFillColor(int color);

    /**
     * 获得圆的填充色
     *
     * @return 圆的填充色
     */
    int getFillColor();

    /**
     * 获得圆的边线颜色
     *
     * @return 圆的边线颜色
     */
    int getStrokeColor();

    /**
     * 设置圆的边线色
     */
    void setStrokeColor(int color);

    /**
     * 返回圆边框宽度。
     *
     * @return 圆边框宽度。
     */
    float getStrokeWidth();

    /**
     * 设置圆的边框宽度
     */
    void setStrokeWidth(float width);

    /**
     * 获取圆的标题
     */
    @Override
    String getTitle();

    /**
     * 获取圆的Z轴顺序
     *
     * @return 圆的Z轴顺序
     */
    int getZIndex();

    /**
     * 设置覆盖物的Z轴顺序
     *
     * @param zIndex 覆盖物的Z轴顺序
     */
    void setZIndex(int zIndex);

    /**
     * 圆是否可见
     *
     * @return 是否可见
     */
    boolean isVisible();
}
