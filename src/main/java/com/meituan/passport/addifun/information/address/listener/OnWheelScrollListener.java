/*
 * Tells a listener when a WheelView starts and stops scrolling.
 */
package com.meituan.passport.addifun.information.address.listener;

import com.meituan.passport.addifun.information.address.WheelView;

public interface OnWheelScrollListener {
    void onScrollStart(WheelView view);
    void onScrollEnd(WheelView view);
}
