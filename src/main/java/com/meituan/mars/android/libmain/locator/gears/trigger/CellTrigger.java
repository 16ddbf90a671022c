/*
 * Turns telephony events into locate requests: start() subscribes one PhoneStateListener to cell
 * location, signal strength and service state changes, and stop() unsubscribes it with
 * LISTEN_NONE. Cell location and service state changes both call requestLocate() on the bridge
 * handed in by GearsTriggerManager, while signal strength changes are only logged. Registration
 * errors are caught and logged, so start() and stop() do not throw.
 */
package com.meituan.mars.android.libmain.locator.gears.trigger;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.meituan.mars.android.libmain.utils.LogUtils;

/**
 * 小区信号变化触发
 */
public class CellTrigger implements Trigger {
    private static final String TAG = "CellTrigger ";
    private TelephonyManager telephonyManager;
    private GearsTriggerManager.TriggerBridge bridge;
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            LogUtils.d(TAG + "cellLocationChanged");
            bridge.requestLocate();
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            LogUtils.d(TAG + "serviceStateChanged");
            bridge.requestLocate();

        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            LogUtils.d(TAG + "signalStrengthChanged");
        }
    };

    CellTrigger(Context context, GearsTriggerManager.TriggerBridge bridge) {
        // Only the telephony service handle and the bridge are kept; the Context itself is not
        // stored.
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.bridge = bridge;
    }

    @Override
    public void start() {
        try {
            telephonyManager.listen(phoneStateListener
                    , PhoneStateListener.LISTEN_CELL_LOCATION
                            | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                            | PhoneStateListener.LISTEN_SERVICE_STATE);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    @Override
    public void stop() {
        try {
            // LISTEN_NONE clears the subscriptions made in start() for this same listener object.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }
}
