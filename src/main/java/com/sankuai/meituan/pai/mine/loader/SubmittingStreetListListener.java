/*
 * Adds a delete action to the base list callbacks.
 */
package com.sankuai.meituan.pai.mine.loader;

public interface SubmittingStreetListListener<T> extends SubmittingBaseListListener<T>{
    void deleteTask(T task);
}
