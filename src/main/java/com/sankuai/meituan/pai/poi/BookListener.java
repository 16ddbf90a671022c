package com.sankuai.meituan.pai.poi;

/**
 * A row's book button was tapped for this item.
 */
interface BookListener<T> {
    void onBook(T item);
}
