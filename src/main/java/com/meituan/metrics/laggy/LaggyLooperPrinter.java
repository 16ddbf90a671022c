/*
 * Detects slow looper messages by acting as the looper's log printer: a line starting with '>'
 * marks a message start, and any other line marks its end. On a start, if laggy detection is on
 * for the current page, it records the time and posts a sampler on the manager's handler that
 * captures the looper thread's stack every half threshold. On the end it stops sampling, and when
 * the message took at least the threshold and at least one stack was captured, it passes a copy of
 * the samples to the manager. startLogging and stopLogging attach and detach the printer.
 */
package com.meituan.metrics.laggy;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.meituan.metrics.config.MetricsLocalSwitchConfigManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.looper_logging.LooperLoggingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * laggy 堆栈采样统计
 */
public class LaggyLooperPrinter implements Printer {

    private final static int SAMPLE_DIVISOR = 2;
    private final static char MESSAGE_START_CHAR = '>';

    protected final LaggyCallback callback;
    protected final long laggyThreshold;
    protected final int sampleInterval;
    protected final Thread thread;
    protected final Handler handler;
    protected Looper looper;

    private volatile boolean isSampling = false;
    private long startElapsedTime = 0L;
    /**
     * Synchronized because the sampler adds from the handler's thread while println clears and
     * copies from the looper thread.
     */
    private final List<StackTraceElement[]> stackSamples = Collections.synchronizedList(new ArrayList<StackTraceElement[]>());
    private final Runnable stackSampler = new Runnable() {
        @Override
        public void run() {
            if (isSampling) {
                StackTraceElement[] stack = thread.getStackTrace();
                if (stack != null && stack.length > 0) {
                    stackSamples.add(stack);
                }

                // Checked again after capturing, so a stop that arrives meanwhile keeps the
                // sampler from posting itself again.
                if (isSampling) {
                    handler.postDelayed(this, sampleInterval);
                }
            }
        }
    };

    public String label;

    /**
     * Constructs a looper logger
     *
     * @param threshold Threshold to use laggy logging (milliseconds)
     * @param looper    Looper whose message dispatching is timed
     * @param label     tag passed to the callback when a laggy message is detected
     */
    public LaggyLooperPrinter(long threshold, Looper looper, String label) {
        callback = MetricsLaggyManager.getInstance();
        this.handler = MetricsLaggyManager.getInstance().getHandler();
        this.laggyThreshold = threshold;
        // With a 200 ms threshold, stacks are taken about every 100 ms while a message runs;
        // thresholds below 2 ms give an interval of 0.
        sampleInterval = (int) (laggyThreshold / SAMPLE_DIVISOR);
        thread = looper.getThread();
        this.looper = looper;
        this.label = label;
    }

    // > 开始执行
    // < Finished to ...

    /**
     * start logging
     */
    public void startLogging() {
        LooperLoggingManager.getInstance().addPrinter(looper, this);
    }

    /**
     * stop logging
     */
    public void stopLogging() {
        LooperLoggingManager.getInstance().removePrinter(looper, this);
    }


    @Override
    public void println(String logMessage) {
        boolean startingToSample = false;
        String currentPageName = MetricsActivityLifecycleManager.currentPage;
        startingToSample = (logMessage.charAt(0) == MESSAGE_START_CHAR);
        // While laggy detection is off for the current page, start lines are ignored. An end line
        // is handled only when a start was sampled.
        if (startingToSample
                ? MetricsLocalSwitchConfigManager.getInstance().getPageConfig(currentPageName).isLaggyEnabled()
                : isSampling) {
            // Set before posting so the sampler sees true; on an end line it becomes false, which
            // stops a running sampler from re-posting.
            isSampling = startingToSample;
            if (startingToSample) {
                startElapsedTime = SystemClock.elapsedRealtime();
                // Drops the previous message's stacks so each report holds only the current
                // message's samples.
                stackSamples.clear();
                handler.postDelayed(
                        stackSampler,
                        sampleInterval
                );
            } else {
                handler.removeCallbacks(stackSampler);
                long cost = SystemClock.elapsedRealtime() - startElapsedTime;
                if (cost >= laggyThreshold) {
                    if (!stackSamples.isEmpty()) {
                        // A copy is passed, so a later clear does not change the list the callback
                        // holds.
                        callback.onLaggyDetected(cost, label, new ArrayList<>(stackSamples));
                    }
                }
            }
        }
    }
}
