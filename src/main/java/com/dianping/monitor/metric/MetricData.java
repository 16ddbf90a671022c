/*
 * A plain record for one metric point. buildPayload writes timestamp only when it is above zero,
 * and extraInfo only when it is non-empty.
 */
package com.dianping.monitor.metric;

import java.util.List;
import java.util.Map;

public class MetricData {
    /**
     * 数据归属分组
     */
    public String group;
    /**
     * 数据分类标识key
     */
    public String name;
    /**
     * 打点标签
     */
    public Map<String, String> tags;
    /**
     * 待上报的数字数据
     */
    public Map<String, List<Float>> values;
    public long timestamp;
    public String extraInfo;
}
