package com.meituan.qcs.android.map.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.animation.Animation;

/**
 * Marker overlay. setTitle, setSnippet, setPosition and setIcon take non-null values, and getIcon
 * may return null when no icon was set. getKey identifies the marker among overlays. The tag holds
 * caller-owned data only. recycle is deprecated; use remove to take the marker off the map. Anchor
 * values read back through getAnchorX and getAnchorY.
 */
public interface Marker extends Overlay {
    /**
     * 删除一个Marker
     */
    @Override
    void remove();

    /**
     * 回收Marker
     *
     * @deprecated 已废弃
     */
    @Deprecated
    void recycle();

    /**
     * 设置锚点
     *
     * @param anchorX x轴的锚点
     * @param anchorY y轴的锚点
     */
    void setAnchor(float anchorX, float anchorY);

    /**
     * 设置偏移量
     *
     * @param offsetX x轴的偏移量
     * @param offsetY y轴的偏移量
     */
    void setOffset(int offsetX, int offsetY);

    /**
     * 设置Marker是否可拖拽
     *
     * @param draggable 设置为true时，启用Marker拖拽功能
     */
    void setDraggable(boolean draggable);

    /**
     * 获取拖拽的状态
     *
     * @return 是否开启拖拽
     */
    boolean isDraggable();

    /**
     * 获取Marker的标题
     *
     * @return 标题
     */
    @Override
    String getTitle();

    /**
     * 设置Marker的标题
     *
     * @param title 标题
     */
    void setTitle(@NonNull String title);

    /**
     * 获取Marker地理 位置坐标
     *
     * @return 返回保持Marker地理坐标的对象
     */
    LatLng getPosition();

    /**
     * 设置Marker 地理位置 坐标
     */
    void setPosition(@NonNull LatLng latLng);

    /**
     * 获取Marker的旋转角度
     *
     * @return 旋转角度具体值
     */
    float getRotation();

    /**
     * 设置Marker的旋转角度
     *
     * @param rotation 为以Marker位置坐标为圆点的旋转角度
     */
    void setRotation(float rotation);

    /**
     * 获取Marker可见性，为true时显示，反之则为不显示
     *
     * @return Marker可见性
     */
    boolean isVisible();

    /**
     * 是否开启点击事件
     *
     * @param clickable 可以被点击时为true
     */
    void setClickable(boolean clickable);

    /**
     * 获取Marker覆盖物唯一标识
     *
     * @return Marker覆盖物唯一标识
     */
    String getKey();

    /**
     * 获取Marker的摘要信息
     *
     * @return 返回摘要的相关信息
     */
    String getSnippet();

    /**
     * 设置Marker的摘要信息
     *
     * @param snippet 摘要信息
     */
    void setSnippet(@NonNull String snippet);

    /**
     * 将Marker置于最上层
     */
    void setToTop();

    /**
     * 获取Marker的Z轴大小
     *
     * @return Z的具体值
     */
    int getZIndex();

    /**
     * 设置Marker的Z轴大小
     *
     * @param zIndex Z的具体值
     */
    void setZIndex(float zIndex);

    /**
     * 设置Marker图片的透明度
     *
     * @param transparency 0表示完全透明
     */
    void setAlpha(float transparency);

    /**
     * 获取Marker图片的透明度
     *
     * @return 透明度
     */
    float getAlpha();

    /**
     * 展示Marker上的InfoWin，如果先后调用showInfoWindow()/hideInfoWindow()， 最终的效果是InfoWin会隐藏。
     */
    void showInfoWindow();

    /**
     * 重置Marker的状态，隐藏掉InfoWindow
     */
    void hideInfoWindow();

    /**
     * InfoWindow是否正在显示
     */
    boolean isInfoWindowShown();

    /**
     * 设置Marker是否平贴地图
     *
     * @param flat 为true时平贴地图
     */
    void setFlat(boolean flat);

    /**
     * 获取Marker是否平贴地图
     *
     * @return 为true时平贴地图
     */
    boolean isFlat();

    /**
     * 获取Marker图片是否可以被点击
     *
     * @return 为true时，可以被点击响应
     */
    boolean isClickable();

    /**
     * 为Marker开始Bounce动画
     */
    void startBounce();

    /**
     * 为Marker开始动画
     *
     * @param animation 传入动画实体类型
     */
    void startAnimation(Animation animation);

    /**
     * 获取Marker覆盖物上与用户相关数据
     *
     * @return 与用户相关的对象
     */
    Object getTag();

    /**
     * 设置覆盖物需绑定的用户对象数据
     *
     * @param object 用户对象数据
     */
    void setTag(Object object);

    /**
     * 获取x轴的锚点
     *
     * @return x轴的锚点
     */
    float getAnchorX();

    /**
     * 获取y轴的锚点
     *
     * @return y轴的锚点
     */
    float getAnchorY();

    /**
     * 设置是否允许显示InfoWindow
     *
     * @param enable 是否显示infoWindow
     */
    void setInfoWindowEnable(boolean enable);

    /**
     * 是否允许显示InfoWindow
     */
    boolean isInfoWindowEnable();

    /**
     * InfoWindow在y轴上的偏移
     */
    int getInfoWindowOffsetY();

    /**
     * 获取是否开启透视效果
     *
     * @return 为true时开启透视效果
     */
    boolean isPerspective();

    /**
     * 设置是否开启透视效果
     *
     * @param enable 为true时开启透视效果
     */
    void setPerspective(boolean enable);

    /**
     * 设置Marker的图标
     *
     * @param enable 图标描述
     */
    void setIcon(@NonNull BitmapDescriptor enable);

    /**
     * 返回此标记的当前图标描述符。
     *
     * @return 该标记的当前图标描述符，如果未设置则为null
     */
    @Nullable
    BitmapDescriptor getIcon();

    /**
     * 给定当前的图标旋转的角度 返回自定义的一个 {@link BitmapDescriptor} ， 该自定义的图标会显示到实际的地图上
     */
    interface IRotateIconInterceptor {
        /**
         * Receives the current rotation angle and returns the descriptor drawn in place of the
         * normal icon. This lets callers supply artwork for each angle, for example one built with
         * BitmapDescriptorFactory.
         */
        BitmapDescriptor interceptIcon(float rotateAngle);
    }

    /**
     * 设置旋转图标拦截器
     *
     * @param interceptor 旋转图标拦截器
     */
    void setRotateIconInterceptor(IRotateIconInterceptor interceptor);

}
