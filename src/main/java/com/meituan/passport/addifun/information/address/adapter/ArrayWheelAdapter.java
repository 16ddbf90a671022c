/*
 * Shows a list in a wheel picker as strings, using each item's toString. Indexes outside the list
 * give null, and the maximum length given at construction is returned unchanged.
 */
package com.meituan.passport.addifun.information.address.adapter;

import java.util.ArrayList;

public class ArrayWheelAdapter<T> implements WheelAdapter {

    private ArrayList<T> items;
    private int maxLength;

    public ArrayWheelAdapter(ArrayList<T> list, int maxLength) {
        this.items = list;
        this.maxLength = maxLength;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index).toString();
        }
        return null;
    }

    @Override
    public int getMaxLength() {
        return maxLength;
    }

}
