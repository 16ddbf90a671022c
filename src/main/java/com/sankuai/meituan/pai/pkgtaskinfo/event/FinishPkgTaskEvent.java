/*
 * Immutable holder for one int, set at construction and read by getValue.
 */
package com.sankuai.meituan.pai.pkgtaskinfo.event;

public class FinishPkgTaskEvent {
    private int value = 0;

    public FinishPkgTaskEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
