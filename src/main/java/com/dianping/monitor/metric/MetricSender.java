package com.dianping.monitor.metric;

/**
 * Queues metric data and sends it in batches.
 */
public interface MetricSender {

    /** The sampling rate of a metric id in thousandths, -1 when none is configured. */
    int getSampleRate(String id);

    void addData(MetricData data);

    /** Sends what is queued now. */
    void flush();
}
