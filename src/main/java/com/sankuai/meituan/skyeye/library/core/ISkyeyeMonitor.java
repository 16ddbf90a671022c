package com.sankuai.meituan.skyeye.library.core;

import java.util.Map;

/**
 * Reports one business event: its module, its event, its outcome type and its values.
 */
public interface ISkyeyeMonitor {
    void report(String module, String keyName1, String key2, Map values);

    void reportWithExtra(String module, String keyName1, String key2, String extra, Map values);
}
