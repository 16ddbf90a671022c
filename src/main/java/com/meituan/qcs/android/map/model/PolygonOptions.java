package com.meituan.qcs.android.map.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 构造PolygonOptions有以下属性
 *
 */
public class PolygonOptions {
    /**
     * A declaration of the various parameters *
     */
    private final List<LatLng> points;
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;
    private boolean visible;
    /**
     * zIndex is an int here, while PolylineOptions uses a float.
     */
    private int zIndex;
    /**
     * The initialized variables of parameters
     */
    public PolygonOptions() {
        // Both default colours carry alpha byte FF, so they are fully opaque; the stroke width
        // defaults to 10.
        points = new ArrayList<LatLng>();
        strokeColor = 0xFF888888;
        fillColor = 0xFF00ff00;
        strokeWidth = 10;
        visible = true;
        zIndex = 0;
    }

    /**
     * 添加一个坐标点
     *
     * @param point 点
     * @return 添加一个点，返回 PolygonOptions本身
     */
    public PolygonOptions addPoint(@NonNull LatLng point) {
        // Null points are skipped despite the annotation.
        if (point != null) {
            points.add(point);
        }
        return this;
    }


    /**
     * 添加多个点
     *
     * @param point 多个点
     * @return 添加多个点，返回 PolygonOptions本身
     */
    public PolygonOptions addPoints(@NonNull Iterable<LatLng> point) {
        // A null iterable leaves the list unchanged. Elements go into a temporary list first, so
        // passing this object's own getPoints() appends a copy instead of modifying the list while
        // iterating it. Null elements inside the iterable are added as is.
        if (point == null) return this;
        List<LatLng> pointList = new ArrayList<LatLng>();
        for (LatLng latLng : point) {
            pointList.add(latLng);
        }
        points.addAll(pointList);
        return this;
    }


    /**
     * 返回PolygonOptions的points列表
     *
     * @return 返回Points列表
     */
    public List<LatLng> getPoints() {
        // Returns the live list, so changes made through it affect these options.
        return points;
    }

    /**
     * 设置多边形的边框线宽
     *
     * @param width the overlay width
     * @return the PolygonOptions object
     */
    public PolygonOptions setStrokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    /**
     * 获得多边形边框的线宽
     *
     * @return the width
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 设置多边形边框的线条颜色
     *
     * @param color 线条颜色 color : 非预乘模式的ARGB颜色值，其中透明度alpha位于最高的8位，之后是红色,绿色和蓝色分量的颜色分量.
     *              纯黑色为(0xff000000); 纯白色为(0xffffffff).
     * @return PolygonOptions object
     */
    public PolygonOptions setStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /**
     * 获得多边形边框的线条颜色
     *
     * @return Android argb颜色
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * 设置多边形的填充颜色
     *
     * @param color 填充颜色
     * @return 返回  PolygonOptions本身。
     */
    public PolygonOptions setFillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /**
     * 获得多边形的填充颜色
     *
     * @return 返回android Color
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * 设置多边形的zIndex
     *
     * @param zIndex 覆盖物zIndex
     * @return 返回 PolygonOptions本身
     */
    public PolygonOptions setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * 返回多边形的zIndex
     *
     * @return 多边形的zIndex Z轴数据
     */
    public int getZIndex() {
        return zIndex;
    }


    /**
     * 设置多边形是否可见
     *
     * @param visible 多边形是否可见
     * @return 返回 PolygonOptions本身
     */
    public PolygonOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * 返回多边形的visible
     *
     * @return 返回多边形是否可见
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "PolygonOptions[" +
                "points:" + points +
                ",strokeColor:" + strokeColor +
                ",fillColor:" + fillColor +
                ",strokeWidth:" + strokeWidth +
                ",isVisible:" + visible +
                ",zIndex:" + zIndex +
                "]";
    }
}
