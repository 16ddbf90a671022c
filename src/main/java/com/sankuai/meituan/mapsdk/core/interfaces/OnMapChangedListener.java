package com.sankuai.meituan.mapsdk.core.interfaces;

import android.support.annotation.IntDef;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 地图状态变化回调接口
 */
public interface OnMapChangedListener {

    /**
     * Camera 即将变化
     */
    int MAP_CHANGE_REGION_WILL_CHANGE = 0;

    /**
     * Camera正在变化
     */
    int MAP_CHANGE_REGION_IS_CHANGING = 1;

    /**
     * Camera变化完成.
     */
    int MAP_CHANGE_REGION_DID_CHANGE = 2;

    /**
     * 准备开始加载地图资源（地图数据和样式）
     */
    int MAP_CHANGE_WILL_START_LOADING = 3;

    /**
     * 地图资源（数据和样式等）加载完成
     */
    int MAP_CHANGE_DID_FINISH_LOADING = 4;

    /**
     * 准备开始渲染
     */
    int MAP_CHANGE_WILL_START_RENDERING = 5;

    /**
     * 渲染结束（全部或部分），可能由于某些元素数据还没有加载完成
     */
    int MAP_CHANGE_DID_FINISH_RENDERING = 6;

    /**
     * 所有元素都完成渲染
     */
    int MAP_CHANGE_DID_FINISH_RENDERING_FULLY = 7;

    /**
     * 开始映射到目标Camera的动画效果
     */
    int MAP_CHANGE_WILL_START_ANIMATION = 8;

    /**
     * 结束映射到目标Camera的动画效果
     */
    int MAP_CHANGE_DID_FINISH_ANIMATION = 9;

    /**
     * 加载地图底图完成
     */
    int MAP_CHANGE_DID_FINISH_LOADING_MAP = 10;

    /**
     * 加载样式文件完成
     */
    int MAP_CHANGE_DID_FINISH_LOADING_STYLE = 11;

    /**
     * 用户手势操作开始
     */
    int MAP_CHANGE_USER_GESTURE_START = 14;

    /**
     * 用户手势操作结束
     */
    int MAP_CHANGE_USER_GESTURE_END = 15;

    /**
     * 地图move开始
     */
    int MAP_CHANGE_CAMERA_MOVE_START = 30;

    /**
     * 地图move结束
     */
    int MAP_CHANGE_CAMERA_MOVE_END = 31;
    /**
     * 地图rotate回调
     */
    int MAP_CHANGE_CAMERA_ROTATE = 32;
    /**
     * 地图tilt回调
     */
    int MAP_CHANGE_CAMERA_TILT = 33;

    /**
     * 地图缩放回调
     */
    int MAP_CHANGE_CAMERA_ZOOM =34;

    /**
     * {@link OnMapChangedListener#onMapChanged(int, CameraPosition)} 接收的MapChange事件类型
     */
    @IntDef({MAP_CHANGE_REGION_WILL_CHANGE, MAP_CHANGE_REGION_IS_CHANGING, MAP_CHANGE_REGION_DID_CHANGE,
            MAP_CHANGE_WILL_START_LOADING, MAP_CHANGE_DID_FINISH_LOADING, MAP_CHANGE_WILL_START_RENDERING,
            MAP_CHANGE_DID_FINISH_RENDERING, MAP_CHANGE_DID_FINISH_RENDERING_FULLY, MAP_CHANGE_USER_GESTURE_START,
            MAP_CHANGE_USER_GESTURE_END,
            MAP_CHANGE_CAMERA_MOVE_START, MAP_CHANGE_CAMERA_MOVE_END,
            MAP_CHANGE_CAMERA_ROTATE, MAP_CHANGE_CAMERA_TILT,MAP_CHANGE_CAMERA_ZOOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MapChange {
    }

    /**
     * 地图状态变化回调
     *
     * @param mapChange
     * @param cameraPosition
     */
    void onMapChanged(@MapChange int mapChange, CameraPosition cameraPosition);
}
