package com.meituan.banma.databoard;

import java.util.Map;

/**
 * What the host hands to DataBoard.initWithConfig: where the privacy monitor's findings go.
 */
public interface DataboardConfig {
    void report(String event, Map<String, Object> params);
}
