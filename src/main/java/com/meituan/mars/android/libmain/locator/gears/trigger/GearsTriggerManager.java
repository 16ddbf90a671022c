/*
 * Owns the set of locate triggers and connects them to a GearsLocator through one shared bridge: a
 * trigger's requestLocate() ends in locator.onSignalChange() and requestLocateNow() in
 * locator.onTimeOut(). The constructor builds cell, GPS, network, timeout and Wi-Fi triggers in
 * that order, and start() and stop() walk the list in the same order.
 */
package com.meituan.mars.android.libmain.locator.gears.trigger;

import android.content.Context;

import com.meituan.mars.android.libmain.locator.GearsLocator;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.ArrayList;

/**
 * 触发管理器
 */
public class GearsTriggerManager {
    private ArrayList<Trigger> triggers = new ArrayList<>();

    public interface TriggerBridge {
        // 请求进行定位
        void requestLocate();

        // 请求立即进行一次定位
        void requestLocateNow();
    }

    /**
     * The bridge reads the locator field at call time, so it sees the value the constructor
     * assigns even though the bridge object is created first.
     */
    private TriggerBridge bridge = new TriggerBridge() {
        @Override
        public void requestLocate() {
            locator.onSignalChange();
        }

        @Override
        public void requestLocateNow() {
            locator.onTimeOut();
        }
    };

    private GearsLocator locator;

    public GearsTriggerManager(Context context, GearsLocator locator) {
        this.locator = locator;
        triggers.add(new CellTrigger(context, bridge));
        triggers.add(new GpsChangeTrigger(bridge));
        triggers.add(new NetworkChangeTrigger(context, bridge));
        triggers.add(new TimeoutTrigger(bridge));
        triggers.add(new WifiTrigger(context, bridge));
    }

    public void start() {
        for (Trigger trigger : triggers) {
            // Each trigger is wrapped on its own so one failing start does not keep the rest from
            // starting; stop() does the same.
            try {
                trigger.start();
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
    }

    public void stop() {
        for (Trigger trigger : triggers) {
            try {
                trigger.stop();
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
    }
}
