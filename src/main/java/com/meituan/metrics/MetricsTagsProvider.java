package com.meituan.metrics;

import java.util.Map;

/**
 * A page that adds its own tags to the metrics recorded for it.
 */
public interface MetricsTagsProvider {
    Map<String, Object> getTags(String defaultTags);
}
