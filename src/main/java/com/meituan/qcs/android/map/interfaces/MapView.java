package com.meituan.qcs.android.map.interfaces;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 地图的View，此类完全模仿Activity的生命周期。
 */
public interface MapView {

    /**
     * 得到MapSDK地图对象{@link QcsMap}，如果未初始化成功，返回null<br>
     *
     * @return 地图对象
     */
    @Nullable
    QcsMap getMap();

    /**
     * 处理地图渲染的事件<br> 需在{@link Activity#onStart()} 内调用。
     */
    void onStart();

    /**
     * 处理地图渲染的事件<br> 需在{@link Activity#onCreate(Bundle)} 内调用。
     *
     * @param savedInstanceState 上一个 状态保存的bundle
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * 处理地图渲染的事件<br> 需在{@link Activity#onResume()} 内调用。
     */
    void onResume();

    /**
     * 处理地图渲染的事件<br> 需在{@link Activity#onPause()} 内调用。
     */
    void onPause();

    /**
     * 处理地图渲染的事件<br> 需在{@link Activity#onSaveInstanceState(Bundle)} 内调用。保存地图的数据。
     *
     * @param outState the out State
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * 处理地图渲染的事件<br> 需在{@link Activity#onStop()} 内调用。
     */
    void onStop();

    /**
     * 处理地图渲染的事件<br> 需在{@link Activity#onDestroy()}内调用。 释放地图资源。
     */
    void onDestroy();

    /**
     * 处理地图渲染的事件<br> 需在{@link Activity#onRestart()}内调用。
     */
    void onRestart();

    /**
     * 处理地图渲染的事件<br> 需在{@link Activity#onLowMemory()}内调用。
     */
    void onLowMemory();

}
