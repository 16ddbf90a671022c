/*
 * Requests a locate after GPS fixes: while started, it listens to InnerLocationProvider and, for
 * each location whose extras mark it as coming from "gps", starts a TimerJob with a 2000 ms
 * interval on the LocateMainThread looper. The job's task calls requestLocate() on the bridge and
 * then stops the job. stop() halts the job before detaching the listener.
 */
package com.meituan.mars.android.libmain.locator.gears.trigger;

import android.os.Bundle;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.provider.InnerLocationProvider;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.TimerJob;

/**
 * 基于GPS状态变化的定位触发
 */
public class GpsChangeTrigger implements Trigger {
    private GearsTriggerManager.TriggerBridge bridge;
    private TimerJob timerJob = new TimerJob(LocateMainThread.getInstance().getLooper())
            .setTask(new Runnable() {
                @Override
                public void run() {
                    bridge.requestLocate();
                    timerJob.stop();
                }
            })
            .setInterval(2000L);

    private InnerLocationProvider.Listener locationListener = new InnerLocationProvider.Listener() {
        @Override
        public void onLocation(MtLocation location) {
            // Locations with no extras, or with any other "from" value, start nothing.
            Bundle extras = location.getExtras();
            if (extras != null) {
                if ("gps".equals(extras.getString("from"))) {
                    timerJob.start();
                }
            }
        }
    };

    GpsChangeTrigger(GearsTriggerManager.TriggerBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void start() {
        InnerLocationProvider.getInstance().addListener(locationListener);
    }

    @Override
    public void stop() {
        timerJob.stop();
        InnerLocationProvider.getInstance().removeListener(locationListener);
    }
}
