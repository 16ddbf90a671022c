/*
 * A single callback that hands over a received item of type T.
 */
package com.sankuai.meituan.pai.interfacepack;

public interface ObjectItemInterface<T>{
    void onObjectItemReceived(T item);
}
