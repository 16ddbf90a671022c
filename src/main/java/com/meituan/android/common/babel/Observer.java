package com.meituan.android.common.babel;

import java.util.Map;

/**
 * Told each log of the type it was attached for, as a map of the log's fields.
 */
public interface Observer {
    void notify(Map<String, Object> log);
}
