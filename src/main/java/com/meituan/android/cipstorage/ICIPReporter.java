package com.meituan.android.cipstorage;

import java.util.Map;

/**
 * 上报接口
 */
public interface ICIPReporter {
    /**
     * 上报事件
     */
    void report(String event, Map<String, Object> map);
}
