/*
 * Callbacks for touch gestures on the map, one method per gesture, each given an x and y point,
 * plus onMapStable, which takes none.
 */
package com.meituan.qcs.android.map.interfaces;

/**
 * 地图手势回调，坐标为屏幕像素
 */
public interface MapGestureListener {
    void onDoubleTap(float x, float y);

    void onSingleTap(float x, float y);

    void onFling(float x, float y);

    void onScroll(float x, float y);

    void onLongPress(float x, float y);

    void onDown(float x, float y);

    void onUp(float x, float y);

    /**
     * 地图停止移动
     */
    void onMapStable();
}
