/*
 * Process-wide cache of the latest battery readings. The constructor seeds the cache from the
 * sticky battery-changed broadcast. It then registers itself with a BatteryListener, so each later
 * onStateChanged call overwrites the same BatteryStatus object. getBatteryStatus hands out that
 * shared, mutable object rather than a snapshot.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

public class BatteryHelper implements BatteryListener.BatteryStateListener {

    private BatteryStatus mBatteryStatus;
    private static volatile BatteryHelper mInstance = null;

    private BatteryHelper(Context context) {
        if (null == context) {
            throw new RuntimeException("context is null");
        }
        mBatteryStatus = new BatteryStatus();

        try {
            // Registering a null receiver for ACTION_BATTERY_CHANGED only returns the last sticky
            // broadcast, which gives current values without waiting for the next change.
            Intent stickyIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (stickyIntent != null) {
                recordStatus(stickyIntent);
            }
        } catch (Throwable e) {
            DFPLog.error(e);
        }

        new BatteryListener(context).register(this);
    }

    /**
     * Double-checked locking over the volatile field, using BaseFileStore.class as the lock, the
     * same one EncStore.getInstance uses. The context matters only on the first call, where a null
     * context makes the constructor throw.
     */
    public static BatteryHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BaseFileStore.class) {
                if (mInstance == null) {
                    mInstance = new BatteryHelper(context);
                }
            }
        }

        return mInstance;
    }

    private void recordStatus(Intent intent) {
        if (null != intent) {
            try {
                int tmp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Missing extras fall back to level 0, scale 100, status -1 and plugged 0, so the
                // level is only meaningful relative to the scale.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // The temperature extra is in tenths of a degree Celsius, so a raw 325 is stored
                // as 32.5.
                mBatteryStatus.batteryTemperature = (float) tmp / 10;
                mBatteryStatus.batteryLevel = level;
                mBatteryStatus.batteryScale = scale;
                mBatteryStatus.batteryStatus = status;
                mBatteryStatus.batteryPlugged = plugged;
            } catch (Exception e) {
                DFPLog.error(e);
            }
        }
    }

    public BatteryStatus getBatteryStatus() {
        return mBatteryStatus;
    }

    public float getTemperature() {
        if (null == mBatteryStatus) {
            return 0.0f;
        } else {
            return mBatteryStatus.batteryTemperature;
        }
    }

    @Override
    public void onStateChanged(Intent intent) {
        if (null != mBatteryStatus && null != intent) {
            recordStatus(intent);
        }
    }

    /**
     * Power connect and disconnect events are ignored; readings change only through
     * onStateChanged.
     */
    @Override
    public void onStatePowerConnected(Intent intent) {

    }

    @Override
    public void onStatePowerDisconnected(Intent intent) {

    }
}
