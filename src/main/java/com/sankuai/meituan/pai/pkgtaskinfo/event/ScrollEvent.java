package com.sankuai.meituan.pai.pkgtaskinfo.event;

/**
 * Asks the package detail list to scroll by the offset, in pixels (positive toward its end).
 */
public class ScrollEvent {

    private final int offset;

    public ScrollEvent(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
