package com.meituan.mars.android.libmain.locator.gears.trigger;

/**
 * 不同定位触发器的interface，包括基于网络状态，小区变化，Wifi等环境变化触发定位、超时设置
 */
public interface Trigger {
    /**
     * 由GearsTriggerManager start时调用，启动定位触发
     */
    void start();

    /**
     * 由GearsTriggerManager stop时调用，停止定位触发
     */
    void stop();
}
