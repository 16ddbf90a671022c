package com.sankuai.meituan.pai.common.constants;

/** Constants of the older map screens. */
public final class AppConstants {

    /** The map length, in pixels, whose half is the radius the mall map searches. */
    public static final int MAP_PIXEL_SIZE = 1000;

    private AppConstants() {
    }
}
