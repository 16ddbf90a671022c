package com.sankuai.meituan.trafficcontroller.bean;

import java.util.List;

/**
 * One rule: a request whose URL starts with one of {@link #urls} is blocked when {@link #count}
 * requests to that prefix were let through in the last {@link #duration} milliseconds.
 */
public class TrafficStrategy {
    public List<String> urls;

    public long duration;

    public int count;
}
