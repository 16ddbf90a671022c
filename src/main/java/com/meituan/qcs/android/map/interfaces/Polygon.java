package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.model.LatLng;

import java.util.List;

/**
 * Filled shape given by its vertex list. Z order is written as an int but read back as a float.
 * contains tests a geographic point against the shape. Visibility, fill and stroke color, and
 * stroke width each have a getter and setter pair.
 */
public interface Polygon extends Overlay {

    /**
     * 获取图形是否可见
     *
     * @return 是否可见
     */
    boolean isVisible();

    /**
     * 获取图形的顶点坐标
     *
     * @return 顶点坐标
     */
    List<LatLng> getPoints();

    /**
     * 设置图形是否可见，true为显示
     *
     * @param visible 是否显示
     */
    void setVisible(boolean visible);

    /**
     * 绘形的要绘制的点
     *
     * @param points 绘形的要绘制的点
     */
    void setPoints(List<LatLng> points);

    /**
     * 设置图形的边框颜色
     *
     * @param strokeColor 边线的颜色值
     */
    void setStrokeColor(int strokeColor);

    /**
     * 判断图形是否包含给定的坐标点
     *
     * @return 是否包含
     */
    boolean contains(LatLng point);

    /**
     * 返回图形的填充色
     *
     * @return 图形的填充色
     */
    int getFillColor();

    /**
     * 设置图形的填充色
     *
     * @param fillColor 图形的填充色
     */
    void setFillColor(int fillColor);

    /**
     * 获取图形的标题
     *
     * @return 图形的标题
     */
    @Override
    String getTitle();

    /**
     * 获取图形的Z顺序
     *
     * @return 图形的Z顺序
     */
    float getZIndex();

    /**
     * 设置图形的Z顺序
     *
     * @param zIndex 图形的Z顺序
     */
    void setZIndex(int zIndex);

    /**
     * 获取图形的边框颜色
     *
     * @return 图形的边框颜色
     */
    int getStrokeColor();

    /**
     * 获取图形的边框宽度
     *
     * @return 图形的边框宽度
     */
    float getStrokeWidth();

    /**
     * 设置图形的边框宽度
     *
     * @param strokeWidth 图形的边框宽度
     */
    void setStrokeWidth(float strokeWidth);

    /**
     * 删除图形
     */
    @Override
    void remove();
}
