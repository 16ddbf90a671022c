/*
 * A lazily created singleton that starts its own HandlerThread once and exposes that thread's
 * Handler through getHandler. When onLaggyDetected is called, it reduces the sampled stacks to the
 * one seen most often. It then records a LaggyEvent for the page current at that moment.
 */
package com.meituan.metrics.laggy;

import android.os.Handler;
import android.os.HandlerThread;

import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Samples the stacks of the watched loopers on its own thread, and records each laggy message as
 * a LaggyEvent of the page in front.
 */
public class MetricsLaggyManager implements LaggyCallback {

    /**
     * This field is volatile so the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile MetricsLaggyManager instance;

    private final Handler handler;

    private MetricsLaggyManager() {
        HandlerThread thread = new HandlerThread("metrics-laggy");
        // The thread must be started before getLooper is called, because getLooper returns null on
        // a thread that has not started.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static MetricsLaggyManager getInstance() {
        if (instance == null) {
            synchronized (MetricsLaggyManager.class) {
                if (instance == null) {
                    instance = new MetricsLaggyManager();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onLaggyDetected(long cost, String stackTag, List<StackTraceElement[]> stackTraceElementsList) {
        // currentPage is read when the callback runs, so the event is tagged with the page in
        // front at detection time.
        MetricsCacheManager.getInstance().record(new LaggyEvent(MetricsActivityLifecycleManager.currentPage,
                stackTag, cost, mostFrequentStack(stackTraceElementsList)));
    }

    /** The stack that the samples caught most often: where the message spent its time. */
    private static String mostFrequentStack(List<StackTraceElement[]> samples) {
        Map<String, Integer> counts = new HashMap<>();
        // An empty sample list skips the loop and returns this initial value.
        String best = "";
        int bestCount = 0;
        for (StackTraceElement[] sample : samples) {
            StringBuilder text = new StringBuilder();
            for (StackTraceElement element : sample) {
                // Each frame's toString becomes one line, so identical stacks produce identical
                // map keys.
                text.append(element).append('\n');
            }
            String stack = text.toString();
            Integer count = counts.get(stack);
            count = count == null ? 1 : count + 1;
            counts.put(stack, count);
            // Strict > keeps the first stack to reach a count. For samples A, B, B, A the result
            // is B, because B reaches 2 before A does.
            if (count > bestCount) {
                best = stack;
                bestCount = count;
            }
        }
        return best;
    }
}
