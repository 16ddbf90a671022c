package com.meituan.qcs.android.map.model;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.factory.BitmapDescriptorFactory;
import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;

/**
 * 描述 Marker 属性的集合
 */
public final class MarkerOptions {
    /** Marker 锚点的横坐标 */
    private float anchorU;

    /** Marker 锚点的纵坐标 */
    private float anchorV;

    /** Marker 的图标 */
    private BitmapDescriptor icon;

    /** Marker 位置 */
    private LatLng position;

    /** Marker 标题 */
    private String title;

    /** Marker 内容 */
    private String snippet;

    /** Marker 是否可拖拽 */
    private boolean draggable = false;

    /** Marker 是否可见 */
    private boolean visible = true;

    /** Marker 的层级 */
    private float zIndex = 0;
    /**Marker 是否开启弹窗*/
    private boolean infoWindowEnabled = true;

    /**
     * Defaults to 0 and is stored as given, without wrapping into a range.
     */
    private float rotation;

    private boolean fastLoad = false;

    private boolean selected = false;

    /**
     * Defaults to 12; setPeriod stores any int without a range check.
     */
    private int period = 12;

    /**
     * Lets getIcon tell an icon that was never set from one that was.
     */
    private boolean iconSet = false;
    /**
     * 默认构造函数
     */
    public MarkerOptions() {
        // The default anchor is U 0.5, V 1, whereas MyLocationStyle defaults V to 0.5.
        anchorU = 0.5F;
        anchorV = 1;
    }

    /**
     * 设置 Marker 的坐标
     *
     * @param point 点
     * @return Marker 属性的集合
     */
    public MarkerOptions setPosition(@NonNull LatLng point) {
        // No null check; position stays null until set.
        position = point;
        return this;
    }

    public MarkerOptions setIcon(@NonNull BitmapDescriptor bitmapDescriptor) {
        icon = bitmapDescriptor;
        // Even a null descriptor counts as set, so getIcon then returns null instead of the
        // default marker.
        iconSet = true;
        return this;
    }

    /**
     * 设置 Marker 图标的锚点
     *
     * @param anchorU 锚点的横坐标
     * @param anchorV 锚点的纵坐标
     * @return Marker 属性的集合
     */
    public MarkerOptions setAnchor(float anchorU, float anchorV) {
        // Any float is accepted; nothing clamps the values to 0..1.
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    /**
     * 设置 Marker 的标题
     *
     * @param title 标题
     * @return Marker 属性的集合
     */
    public MarkerOptions setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置 Marker 的内容
     *
     * @param snippet 内容
     * @return Marker 属性的集合
     */
    public MarkerOptions setSnippet(@NonNull String snippet) {
        this.snippet = snippet;
        return this;
    }

    /**
     * 设置 Marker 是否可拖拽
     *
     * @param flag 可拖拽标识
     * @return Marker 属性的集合
     */
    public MarkerOptions setDraggable(boolean flag) {
        draggable = flag;
        return this;
    }

    /**
     * 设置 Marker 是否可见
     *
     * @param flag 可见标识
     * @return Marker 属性的集合
     */
    public MarkerOptions setVisible(boolean flag) {
        visible = flag;
        return this;
    }

    /**
     * 设置 Marker 的层级
     *
     * @param zIndex 层级
     * @return Marker 属性的集合
     */
    public MarkerOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * 设置 Marker 是否可以开启弹窗
     * @param enabled 是否开启
     * @return Marker 属性的集合
     */
    public MarkerOptions setInfoWindowEnabled(boolean enabled) {
        this.infoWindowEnabled = enabled;
        return this;
    }

    /**
     * 设置 Marker 旋转角度
     * @param rotation 旋转角度
     * @return Marker 属性的集合
     */
    public MarkerOptions setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions setPeriod(int period) {
        this.period = period;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Until setIcon is called, every call fetches the default marker again and overwrites the
     * field. toString prints the field directly, so it shows null before the first getIcon.
     */
    public BitmapDescriptor getIcon() {
        if (!iconSet) {
            icon = BitmapDescriptorFactory.defaultMarker();
        }
        return icon;
    }

    /**
     * Whether setIcon was called, so that getIcon returns a given icon and not the default marker.
     */
    public boolean isIconSet() {
        return iconSet;
    }

    /**
     * 返回 Marker 图标锚点的横坐标
     *
     * @return 锚点的横坐标
     */
    public float getAnchorU() {
        return anchorU;
    }

    /**
     * 返回 Marker 图标锚点的纵坐标
     *
     * @return 锚点的纵坐标
     */
    public float getAnchorV() {
        return anchorV;
    }

    /**
     * 返回 Marker 是否可拖拽
     *
     * @return 默认返回false
     */
    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isInfoWindowEnabled() {
        return infoWindowEnabled;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isFastLoad() {
        return fastLoad;
    }

    public MarkerOptions setFastLoad(boolean fastLoad) {
        this.fastLoad = fastLoad;
        return this;
    }

    public MarkerOptions setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return "MarkerOptions[" +
                "BitmapDescriptor:" + icon +
                ",IsDraggable:" + draggable +
                ",IsVisible:" + visible +
                ",AnchorU:" + anchorU +
                ",AnchorV:" + anchorV +
                ",Title:" + title +
                ",Snippet:" + snippet +
                ",LatLng:" + position +
                ",ZIndex:" + zIndex +
                ",InfoWindowEnable:" + infoWindowEnabled +
                ",Rotation:" + rotation +
                ",FastLoad:" + fastLoad +
                "isSelect:" + selected +
                "]";
    }
}
