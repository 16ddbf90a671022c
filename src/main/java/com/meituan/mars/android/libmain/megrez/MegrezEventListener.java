package com.meituan.mars.android.libmain.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

/**
 * Callbacks for the megrez lifecycle. They run on the thread of whoever calls the dispatcher, and
 * the log manager is one implementation.
 */
public interface MegrezEventListener {

    /**
     * 内部错误
     * @param errorNum 错误码
     */
    void onInnerError(int errorNum);

    /**
     * gps点
     * @param gpsLocation gps位置
     */
    void onGpsLocation(Location gpsLocation);

    /**
     * megrez开始运行
     *
     * @param gpsLocation gps位置
     * @param heading 方向
     * @param floor 楼层
     */
    void onStart(Location gpsLocation, double heading, int floor);

    /**
     * 惯导位置
     * @param pdrLocation 惯导位置
     */
    void onInertialLocation(InertialLocation pdrLocation);

    /**
     * megrez sdk停止
     * @param reason 原因
     */
    void onSdkStop(String reason);

    /**
     * 初始化完成
     */
    void onInitialized();

    /**
     * 惯导停止
     * @param reason 原因
     */
    void onMegStop(String reason);

    /**
     * 默认状态
     * @param message 信息
     */
    void onDefaultState(String message);

}
