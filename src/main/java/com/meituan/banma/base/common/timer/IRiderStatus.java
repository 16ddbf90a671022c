package com.meituan.banma.base.common.timer;

/**
 * The countdown timers tick only while the host says the user is active.
 */
public interface IRiderStatus {
    boolean isActive();
}
