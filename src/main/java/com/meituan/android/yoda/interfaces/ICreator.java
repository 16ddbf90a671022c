package com.meituan.android.yoda.interfaces;

/**
 * Builds the object of one verification type, and names it by tag and type.
 */
public interface ICreator<T> {
    T createObject();

    String getTag();

    int getType();
}
