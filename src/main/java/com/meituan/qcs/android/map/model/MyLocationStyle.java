package com.meituan.qcs.android.map.model;

import android.graphics.Color;

import com.meituan.qcs.android.map.factory.BitmapDescriptorFactory;
import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;

/**
 * Mutable style for the my-location marker. Every setter returns this for chaining, and the
 * constructor supplies all defaults.
 */
public class MyLocationStyle {
    /**
     * The LOCATION_TYPE_* values are the ints setLocationType is meant to take, but nothing checks
     * that a passed value is one of them.
     */
    public static final int LOCATION_TYPE_SHOW = 0;

    public static final int LOCATION_TYPE_LOCATE = 1;

    public static final int LOCATION_TYPE_FOLLOW = 2;

    public static final int LOCATION_TYPE_MAP_ROTATE = 3;

    public static final int LOCATION_TYPE_LOCATION_ROTATE = 4;

    public static final int LOCATION_TYPE_FOLLOW_NO_CENTER = 5;

    public static final int LOCATION_TYPE_MAP_ROTATE_NO_CENTER = 6;

    /**
     * Marker 锚点的横坐标，默认为0.5
     */
    private float anchorU;

    /**
     * Marker 锚点的纵坐标，默认为0.5
     */
    private float anchorV;

    /**
     * Marker 的图标
     */
    private BitmapDescriptor icon;

    /**
     * 定位蓝点圆圈的颜色
     */
    private int fillColor;

    /**
     * 定位蓝点圆圈边框的颜色
     */
    private int strokeColor;

    /**
     * 定位蓝点圆圈边框的宽度
     */
    private float strokeWidth;

    /**
     * 定位模式
     */
    private int locationType;

    /**
     * 定位间隔
     */
    private long interval;

    /**
     * 旋转角度
     */
    private float rotation;

    /**
     * 是否显示蓝点，默认显示
     */
    private boolean myLocationEnabled;

    /**
     * 最小定位间隔
     */
    private long fastestInterval;

    /**
     * Becomes true once setIcon is called, even with null.
     */
    private boolean iconSet = false;

    /**
     * @param icon the icon for my location point
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        this.iconSet = true;
        return this;
    }

    /**
     * @param anchorU the anchorU for the icon
     * @param anchorV the anchorV for the icon
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    /**
     * @param color the fill color for my location circle
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setFillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /**
     * @param color the stroke color for my location circle
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /**
     * @param strokeWidth the stroke width for my location circle
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /**
     * @param locationType the location tracking mode
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setLocationType(int locationType) {
        this.locationType = locationType;
        return this;
    }

    /**
     * 设置定位间隔
     *
     * @param interval the interval for location mode.
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /**
     * 设置旋转角度
     *
     * @param angle Specifies the rotation
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setRotation(float angle) {
        this.rotation = angle;
        return this;
    }

    /**
     * 设置我的位置是否显示 默认显示
     *
     * @param enabled true表示显示我的位置, 默认显示。
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        return this;
    }

    /**
     * 设置定位的最小间隔
     *
     * @param interval 最小更新间隔
     * @return  an instance of MyLocationStyle.
     */
    public MyLocationStyle setFastestInterval(long interval) {
        this.fastestInterval = interval;
        return this;
    }

    /**
     * 获取图标，未设置时使用默认图标
     * @return 图标
     */
    public BitmapDescriptor getIcon() {
        // The asset is loaded both when no icon was set and when null was set. While iconSet is
        // false, every call loads it again and overwrites the field.
        if (!iconSet || icon == null) {
            icon = BitmapDescriptorFactory.fromAsset("default_location.png");
        }
        return icon;
    }

    /**
     * 获取锚点的横坐标
     * @return getAnchorU
     */
    public float getAnchorU() {
        return anchorU;
    }

    /**
     * 获取锚点的纵坐标
     * @return getAnchorV
     */
    public float getAnchorV() {
        return anchorV;
    }

    /**
     * 获取填充的颜色值
     * @return getFillColor
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * 获取线条的颜色
     * @return getStrokeColor
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * 获取线条的宽度
     * @return getStrokeWidth
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 获取定位模式
     * @return getLocationType
     */
    public int getLocationType() {
        return locationType;
    }

    /**
     * 获取定位间隔
     * @return getInterval
     */
    public long getInterval() {
        return interval;
    }

    /**
     * 获取旋转角度
     * @return getRotation
     */
    public float getRotation() {
        return rotation;
    }

    /**
     * 判断是否显示我的位置
     * @return isMyLocationEnabled
     */
    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * 获取定位的最小间隔
     * @return getFastestInterval
     */
    public long getFastestInterval() {
        return fastestInterval;
    }

    /**
     * MyLocationStyle定义了用户位置图标在地图上的展示效果。包括：定位图标、锚点、定位蓝点的颜色、边框等属性。
     */
    public MyLocationStyle() {
        // The anchor defaults to 0.5 on both axes, unlike MarkerOptions.
        anchorU = 0.5f;
        anchorV = 0.5f;
        // Color.argb takes alpha first: the fill has alpha 100 of 255, roughly 39% opaque, and the
        // stroke has alpha 255, fully opaque.
        fillColor = Color.argb(100, 0, 0, 180);
        strokeColor = Color.argb(255, 0, 0, 220);
        strokeWidth = 1f;
        locationType = LOCATION_TYPE_SHOW;
        // interval 2000 and fastestInterval 300 are stored as given, with no check that
        // fastestInterval stays at or below interval.
        interval = 2000;
        // This must be set explicitly because the field's Java default is false. rotation is not
        // set here and stays 0.
        myLocationEnabled = true;
        fastestInterval = 300;
    }
}
