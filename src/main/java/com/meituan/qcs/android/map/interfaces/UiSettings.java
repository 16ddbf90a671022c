package com.meituan.qcs.android.map.interfaces;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Controls and gesture switches of the map, each with a setter and a matching getter, except the
 * location button. Logo and zoom positions take the int constants declared below.
 */
public interface UiSettings extends OriginalObj {

    /**
     * 设置Logo的位置
     */
    void setLogoPosition(int logoPosition);

    /**
     * 设置是否显示缩放控件
     */
    void setZoomControlsEnabled(boolean enabled);

    /**
     * 获取控制器状态，为true时为显示
     *
     * @return 控制器状态
     */
    boolean isZoomControlsEnabled();

    /**
     * 设置控制器位置，可以分为TOP(顶部),BOTTOM(底部),CENTER（中间）
     */
    void setZoomPosition(int zoomPosition);

    /**
     * 获取控制器位置
     *
     * @return 控制器位置
     */
    int getZoomPosition();

    /**
     * 是否显示Logo
     *
     * @param enabled 为true显示
     */
    void setLogoEnabled(boolean enabled);

    /**
     * 获取Logo显示状态
     *
     * @return 为true为显示
     */
    boolean isLogoEnabled();

    /**
     * 获取Logo的位置
     *
     * @return 显示位置
     */
    int getLogoPosition();

    /**
     * 设置是否显示定位按钮
     *
     * @param enabled 开启定位
     */
    void setMyLocationButtonEnabled(boolean enabled);

    /**
     * 设置是否显示指南针
     *
     * @param enabled 显示指南针为true，反之为false
     */
    void setCompassEnabled(boolean enabled);

    /**
     * 获取指南针的enable状态 ，为true时显示
     *
     * @return 控件状态
     */
    boolean isCompassEnabled();

    /**
     * 设置是否显示比例尺
     *
     * @param enabled 为true时显示
     */
    void setScaleControlsEnabled(boolean enabled);

    /**
     * 获取比例尺控件状态 ，为true时显示
     *
     * @return 比例尺控件状态 ，为true时显示
     */
    boolean isScaleControlsEnabled();

    /**
     * 设置是否开启所有手势
     *
     * @param enabled 是否开启所有手势
     */
    void setAllGesturesEnabled(boolean enabled);

    /**
     * 获取所有手势是否开启
     *
     * @return 所有手势是否开启
     */
    boolean isAllGesturesEnabled();

    /**
     * 设置是否允许拖动地图
     *
     * @param enabled 是否允许拖动
     */
    void setScrollGesturesEnabled(boolean enabled);

    /**
     * 获取地图是否允许拖动，为true时可拖动
     *
     * @return 地图是否允许拖动，为true时可拖动
     */
    boolean isScrollGesturesEnabled();

    /**
     * 设置是否允许旋转地图
     *
     * @param enabled 是否允许
     */
    void setRotateGesturesEnabled(boolean enabled);

    /**
     * 地图允许旋转返回值 ，为false时关闭，反之开启
     *
     * @return 地图允许旋转返回值 ，为false时关闭，反之开启
     */
    boolean isRotateGesturesEnabled();

    /**
     * 设置是否允许缩放地图
     *
     * @param enabled 为true时允许缩放
     */
    void setZoomGesturesEnabled(boolean enabled);

    /**
     * 地图允许缩小缩放返回值, 为false时,关闭缩放
     *
     * @return 地图允许缩小缩放返回值, 为false时,关闭缩放
     */
    boolean isZoomGesturesEnabled();

    /**
     * 设置是否允许倾斜地图
     *
     * @param enabled 为true时允许倾斜
     */
    void setTiltGesturesEnabled(boolean enabled);

    /**
     * 获取倾斜功能的开启
     *
     * @return 为true是开启
     */
    boolean isTiltGesturesEnabled();

    /**
     * Lint-only tag listing the three zoom position constants. SOURCE retention means it does not
     * exist at runtime.
     */
    @IntDef({ZOOM_POSITION_TOP, ZOOM_POSITION_BOTTOM, ZOOM_POSITION_CENTER})
    @Retention(RetentionPolicy.SOURCE)
    @interface ZoomPosition {
    }

    /**
     * Lint-only tag listing the two logo position constants.
     */
    @IntDef({LOGO_POSITION_LEFT, LOGO_POSITION_RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    @interface LogoPosition {
    }

    /**
     * Zoom positions start at 0.
     */
    int ZOOM_POSITION_TOP = 0;
    int ZOOM_POSITION_BOTTOM = 1;
    int ZOOM_POSITION_CENTER = 2;
    /**
     * Logo positions start at 1, so LOGO_POSITION_LEFT equals ZOOM_POSITION_BOTTOM and
     * LOGO_POSITION_RIGHT equals ZOOM_POSITION_CENTER. Nothing in the int type separates the two
     * sets.
     */
    int LOGO_POSITION_LEFT = 1;
    int LOGO_POSITION_RIGHT = 2;
}
