/*
 * Receives a slow message's duration in milliseconds, the printer's label and the sampled stacks.
 */
package com.meituan.metrics.laggy;

import java.util.List;

public interface LaggyCallback {
    /**
     * laggy 回调
     */
    public void onLaggyDetected(long cost, String stackTag, List<StackTraceElement[]> stackTraceElementsList);
}
