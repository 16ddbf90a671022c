/*
 * A single callback for a click on an item of type T at a position.
 */
package com.sankuai.meituan.pai.interfacepack;

public interface ItemOnClickInterface<T>{
    void onItemClick(T item, int position);
}
