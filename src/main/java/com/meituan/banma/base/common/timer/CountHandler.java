package com.meituan.banma.base.common.timer;

/**
 * Registered with a countdown model, called on the main thread at each tick.
 */
public interface CountHandler {
    void onTick();
}
