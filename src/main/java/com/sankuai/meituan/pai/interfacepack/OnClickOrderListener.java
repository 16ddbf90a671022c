/*
 * A single callback for an order click, whose argument has the generic type T.
 */
package com.sankuai.meituan.pai.interfacepack;

public interface OnClickOrderListener<T> {
    void onOrderClick(T position);
}
