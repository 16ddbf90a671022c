package com.meituan.passport.addifun.information.address.adapter;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaxLength();
}
