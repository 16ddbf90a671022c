package com.sankuai.meituan.trafficcontroller.bean;

import java.util.List;

/**
 * The "traffic_controller" config: its strategies.
 */
public class TrafficConfigBean {
    public List<TrafficStrategy> trafficSetting;
}
