package com.sankuai.meituan.skyeye.library.core;

/**
 * The app's hand in the reports; SkyeyeCenter keeps the one given to init.
 */
public interface ISkyeyeMonitorDataProvider {
}
