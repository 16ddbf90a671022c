package com.meituan.qcs.android.map.interfaces;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.PolylineOptions;

import java.util.List;

/**
 * Line overlay over an ordered point list. setPoint replaces one vertex in place, so pos must
 * index an existing point. setPoints replaces the whole list and takes a non-null list. Z index is
 * a float both ways. getColor, setColor, setClickable and setColorsValues are deprecated. In
 * setColorsValues, colorList and colorValues are parallel arrays.
 */
public interface Polyline extends Overlay {

    /**
     * 获取线的透明度
     *
     * @return 线的透明度
     */
    float getAlpha();

    /**
     * 删除该线
     */
    @Override
    void remove();

    /**
     * 设置线是否为曲线
     *
     * @param geodesic 是否是曲线
     */
    void setGeodesic(boolean geodesic);

    /**
     * 获取线是否可见
     *
     * @return 是否可见
     */
    boolean isVisible();

    /**
     * 获取线是否为曲线，true为曲线
     * @return 是否为曲线
     */
    boolean isGeodesic();

    /**
     * 替换指定索引位置的点
     * @param pos 索引位置
     * @param latLng 新坐标
     */
    void setPoint(int pos,LatLng latLng);

    /**
     * 获取线的样式
     *
     * @return 线的样式
     */
    PolylineOptions.PatternItem getPattern();

    /**
     * 设置线的样式
     * @param pattern 线的样式
     */
    void setPattern(PolylineOptions.PatternItem pattern);

    /**
     * 获取线的Z轴顺序
     *
     * @return 线的Z轴顺序
     */
    float getZIndex();

    /**
     * 获取线的标题
     *
     * @return 线的标题
     */
    @Override
    String getTitle();

    /**
     * 返回曲线的颜色
     *
     * @return 返回曲线的颜色
     */
    @Deprecated
    int getColor();

    /**
     * 获取线的宽度
     *
     * @return 线的宽度
     */
    float getWidth();

    /**
     * 获取线的所有点
     *
     * @return 线的所有点
     */
    List<LatLng> getPoints();

    /**
     * 设置线是否可见(可视是true)
     *
     * @param visible 是否可见为true
     */
    void setVisible(boolean visible);

    /**
     * 设置线的透明度
     *
     * @param alpha 透明度
     */
    void setAlpha(float alpha);

    /**
     * 设置线的宽度
     *
     * @param width 线的宽度
     */
    void setWidth(float width);

    /**
     * 设置颜色
     *
     * @param color 颜色
     */
    @Deprecated
    void setColor(int color);

    /**
     * 设置Z轴的深度
     *
     * @param zIndex Z轴的深度
     */
    void setZIndex(float zIndex);

    /**
     * 设置线是否可点击
     *
     * @param clickable 是否可点击
     */
    @Deprecated
    void setClickable(boolean clickable);

    /**
     * 设置颜色数组及其对应的值
     *
     * @param colorList   颜色数组
     * @param colorValues 颜色对应的值
     */
    @Deprecated
    void setColorsValues(int[] colorList, int[] colorValues);

    /**
     * 设置线的所有点
     *
     * @param points 坐标点列表
     */
    void setPoints(@NonNull List<LatLng> points);
}
