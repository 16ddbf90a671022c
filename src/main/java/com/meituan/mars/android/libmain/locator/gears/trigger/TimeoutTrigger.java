/*
 * Issues timed locate requests: a TimerJob with a 10 000 ms interval calls requestLocateNow(),
 * which GearsTriggerManager routes to the locator's onTimeOut(). start() launches the job with
 * startImmediately() and subscribes to InnerLocationProvider, where each delivered location calls
 * start() on the job again; stop() stops the job and removes the listener.
 */
package com.meituan.mars.android.libmain.locator.gears.trigger;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.provider.InnerLocationProvider;
import com.meituan.mars.android.libmain.utils.TimerJob;

/**
 * 基于超时控制的定位触发
 */
public class TimeoutTrigger implements Trigger {

    TimerJob timerJob;
    /**
     * 10000l is 10 seconds; the lowercase l marks a long literal.
     */
    private static final long TIMEOUT_MS = 10000l;
    private GearsTriggerManager.TriggerBridge bridge;

    TimeoutTrigger(GearsTriggerManager.TriggerBridge bridge) {
        this.bridge = bridge;
        this.timerJob = new TimerJob().setInterval(TIMEOUT_MS).setTask(new Runnable() {
            @Override
            public void run() {
                bridge.requestLocateNow();
            }
        });
    }

    private InnerLocationProvider.Listener locationListener = new InnerLocationProvider.Listener() {
        @Override
        public void onLocation(MtLocation location) {
            timerJob.start();
        }
    };


    @Override
    public void start() {
        timerJob.startImmediately();
        InnerLocationProvider.getInstance().addListener(locationListener);
    }

    @Override
    public void stop() {
        timerJob.stop();
        InnerLocationProvider.getInstance().removeListener(locationListener);
    }
}
