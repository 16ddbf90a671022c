package com.meituan.passport.addifun.information.address.listener;

import com.meituan.passport.addifun.information.address.WheelView;

/**
 * Told when a WheelView's current item changes, with the old and the new index.
 */
public interface OnWheelChangedListener {
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
