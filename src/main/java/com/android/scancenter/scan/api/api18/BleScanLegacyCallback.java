package com.android.scancenter.scan.api.api18;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.android.scancenter.scan.data.BleDevice;

/**
 * The legacy LE scan callback: each device found goes to the scan thread as message 0.
 */
class BleScanLegacyCallback implements BluetoothAdapter.LeScanCallback {
    private final Handler handler;

    BleScanLegacyCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = new BleDevice(device, rssi, scanRecord, System.nanoTime());
        handler.sendMessage(message);
    }

    /**
     * Drops the devices still queued once the scan has stopped.
     */
    void reset() {
        handler.removeMessages(0);
    }
}
