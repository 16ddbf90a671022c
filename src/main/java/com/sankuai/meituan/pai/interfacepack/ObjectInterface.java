/*
 * A single callback that hands over a received object of type T.
 */
package com.sankuai.meituan.pai.interfacepack;

public interface ObjectInterface<T>{
    void onObjectReceived(T object);
}
