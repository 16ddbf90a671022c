/*
 * A process-wide registry of senders, so that flushAll can make all of them flush together.
 * Senders are held by weak reference, so registering does not keep one alive.
 */
package com.dianping.monitor.metric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MetricSenderBgTaskMgr {

    private static MetricSenderBgTaskMgr instance = new MetricSenderBgTaskMgr();

    public static MetricSenderBgTaskMgr getInstance() {
        return instance;
    }

    private final List<WeakReference<MetricSender>> senders;

    private MetricSenderBgTaskMgr() {
        senders = new ArrayList<>();
    }

    public void register(MetricSender sender) {
        synchronized (this) {
            senders.add(new WeakReference<MetricSender>(sender));
        }
    }

    public void flushAll() {
        synchronized (this) {
            for (WeakReference<MetricSender> sender : senders) {
                MetricSender metricSender = sender.get();
                // Cleared references are skipped but stay in the list. Each flush is called while
                // holding this lock.
                if (metricSender == null) {
                    continue;
                }
                metricSender.flush();
            }
        }
    }
}
