/*
 * Callback contract that receives each raw touch MotionEvent from the map.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.view.MotionEvent;

public interface MapTouchListener {
    void onTouchEvent(MotionEvent motionEvent);
}
