/*
 * Tracks VPN connection state from broadcasts with one fixed custom action and stores it in a
 * public static flag that other code reads without an instance.
 */
package com.meituan.mars.android.collector.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.mars.android.libmain.utils.LogUtils;

import java.io.Serializable;

/**
 * 监听 VPN 连接状态广播。
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectivityReceiver ";
    private static final String KEY_ACTION = "com.meituan.android.common.locate.provider.ConnectivityReceiver";
    /**
     * Only CONNECTED sets true; CONNECTING, IDLE and DISCONNECTING set false, and any other state
     * keeps the previous value.
     */
    public static boolean isVpnConnected = false;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (KEY_ACTION.equals(intent.getAction())) {
            Serializable state = intent.getSerializableExtra("connection_state");
            // A missing extra becomes an empty string, which matches no branch, so the flag is
            // unchanged.
            String stateName = state == null ? "" : state.toString();
            LogUtils.d(TAG + stateName.toString());
            if (stateName.equals("CONNECTING")) {
                LogUtils.d(TAG+"CONNECTING");
                isVpnConnected = false;
            } else if (stateName.equals("CONNECTED")) {
                LogUtils.d(TAG+"CONNECTED");

                isVpnConnected = true;
            } else if (stateName.equals("IDLE")) {
                // A missing err defaults to 0 and is only logged.
                int errorCode = intent.getIntExtra("err", 0);
                LogUtils.d(TAG + "IDLE" + " errorCode: " + errorCode);
                isVpnConnected = false;
            } else if (stateName.equals("DISCONNECTING")) {
                LogUtils.d(TAG+"DISCONNECTING");
                isVpnConnected = false;
            }
        }
    }
}
