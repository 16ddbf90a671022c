/*
 * Receives map touch events. There is a start signal, then tap, double tap, long press, fling,
 * scroll, zoom and rotate; each of these carries two floats and returns a boolean.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

public interface MapGestureListener {

    void onTouchStart();

    boolean onSingleTap(float x, float y);

    boolean onDoubleTap(float x, float y);

    boolean onLongPress(float x, float y);

    boolean onFling(float velocityX, float velocityY);

    boolean onScroll(float distanceX, float distanceY);

    boolean onZoom(float x, float y);

    boolean onRotate(float x, float y);
}
