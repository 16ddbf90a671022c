/*
 * Runs a Runnable repeatedly on a given Looper's thread, by default the calling thread's, by
 * posting one delayed message at a time to a Handler. start and startImmediately clear any pending
 * tick and begin a new series. The handler runs the task and then queues the next tick. stop
 * removes the pending tick and clears running, so a run in progress won't reschedule. The handler
 * reads the interval and repeat count at each tick, so changes made while running take effect from
 * the next one.
 */
package com.meituan.mars.android.libmain.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimerJob {
    private static final int MSG_TIMER = 1;
    private long intervalMillis;
    private Runnable task;
    private Handler handler;
    private boolean running;
    private int repeatCount;
    private int runs;

    public TimerJob() {
        this(Looper.myLooper());
    }

    public TimerJob(Looper workLooper) {
        handler = new Handler(workLooper) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TIMER:
                        try {
                            // Failures, including a null task, are logged and don't end the
                            // series.
                            task.run();
                        } catch (Throwable e) {
                            LogUtils.log(getClass(), e);
                        }
                        // The next tick is queued after the task finishes, so the interval counts
                        // from the end of each run; a job with a repeat count ends after that
                        // many runs.
                        if (repeatCount > 0 && ++runs >= repeatCount) {
                            running = false;
                        } else if (running) {
                            scheduleNext();
                        }
                        break;
                }
            }
        };
    }

    private void scheduleNext() {
        handler.sendEmptyMessageDelayed(MSG_TIMER, intervalMillis);
    }

    public long getInterval() {
        return intervalMillis;
    }

    public TimerJob setInterval(long millis) {
        intervalMillis = millis;
        return this;
    }

    public TimerJob setTask(Runnable task) {
        this.task = task;
        return this;
    }

    /**
     * The number of runs after which the job stops by itself; 0 (the default) runs until stop.
     */
    public TimerJob setRepeatCount(int count) {
        repeatCount = count;
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (handler.hasMessages(MSG_TIMER)) {
            handler.removeMessages(MSG_TIMER);
        }
        handler.sendEmptyMessageDelayed(MSG_TIMER, intervalMillis);
        runs = 0;
        running = true;
    }

    public void stop() {
        handler.removeMessages(MSG_TIMER);
        running = false;
    }

    public void startImmediately() {
        if (handler.hasMessages(MSG_TIMER)) {
            handler.removeMessages(MSG_TIMER);
        }
        handler.sendEmptyMessageDelayed(MSG_TIMER, 0);
        runs = 0;
        running = true;
    }
}
