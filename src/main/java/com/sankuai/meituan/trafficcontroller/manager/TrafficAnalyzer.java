package com.sankuai.meituan.trafficcontroller.manager;

import android.os.SystemClock;

import com.sankuai.meituan.trafficcontroller.bean.TrafficStrategy;

import java.util.ArrayDeque;

/**
 * The rate rule of one URL prefix: at most {@code strategy.count} requests in any
 * {@code strategy.duration} milliseconds; a blocked request does not count.
 */
public class TrafficAnalyzer {
    private final TrafficStrategy strategy;
    private final ArrayDeque<Long> passed = new ArrayDeque<>();

    public TrafficAnalyzer(TrafficStrategy strategy) {
        this.strategy = strategy;
    }

    public synchronized boolean shouldIntercept() {
        long now = SystemClock.elapsedRealtime();
        while (!passed.isEmpty() && now - passed.peekFirst() >= strategy.duration) {
            passed.pollFirst();
        }
        if (passed.size() >= strategy.count) {
            return true;
        }
        passed.addLast(now);
        return false;
    }
}
