/*
 * Wraps a possibly null BluetoothAdapter so callers can start and stop BLE scans, look up devices
 * and query adapter state without checking for a missing adapter. Each method checks the adapter
 * first and falls back to false, null or doing nothing. Legacy scans go through
 * startLeScan/stopLeScan with a LeScanCallback. API 21+ scans go through startScan/stopScan with a
 * ScanCallback on the adapter's BluetoothLeScanner. Both stop methods catch any exception from the
 * platform call.
 */
package com.android.scancenter.scan.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Set;

public class BleAdapterWrapper  {
    @Nullable
    private final BluetoothAdapter adapter;

    public BleAdapterWrapper(@Nullable BluetoothAdapter adapter) {
        this.adapter = adapter;
    }


    @Nullable
    public BluetoothDevice getDeviceByAddress(@Nullable String address){
        // Null or empty addresses return null. A malformed non-empty address still reaches
        // getRemoteDevice, which throws IllegalArgumentException, and nothing here catches it.
        if (TextUtils.isEmpty(address)) return null;
        return adapter!=null?adapter.getRemoteDevice(address):null;

    }

    private boolean hasAdapter() {
        return adapter != null;
    }

    public boolean isEnabled() {
        // Enabled means an adapter exists and reports itself enabled. isBluetoothOn instead
        // compares the adapter state with STATE_ON.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 开始扫描
     * @param callback 扫描回调
     * @return 是否成功
     */
    public boolean startLeScan(@NonNull BluetoothAdapter.LeScanCallback callback) {
        // When Bluetooth is off or there is no adapter, this returns false without calling the
        // adapter. Otherwise it returns the adapter's own result.
        if (isEnabled()) {
            return adapter.startLeScan(callback);

        }
        return false;

    }

    public void stopLeScan(@NonNull BluetoothAdapter.LeScanCallback callback) {
        if (adapter != null) {
            // Stopping is tried whenever an adapter exists, even if it is disabled. Any exception
            // is printed and swallowed so callers can stop unconditionally.
            try {
                adapter.stopLeScan(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @TargetApi(21)
    public boolean startScan(@NonNull List<ScanFilter> filters, @NonNull ScanSettings settings, @NonNull ScanCallback callback) {
        BluetoothLeScanner scanner = getScanner();
        if (isEnabled() && scanner != null) {
            // BluetoothLeScanner.startScan returns nothing and reports failures through the
            // callback, so true only means the request was issued.
            scanner.startScan(filters, settings, callback);
            return true;
        }

        return false;
    }

    @TargetApi(21)
    @Nullable
    private BluetoothLeScanner getScanner() {
        return adapter != null ? adapter.getBluetoothLeScanner() : null;
    }

    @TargetApi(21)
    public boolean hasScanner() {
        return getScanner() != null;
    }

    @TargetApi(21)
    public void stopScan(@NonNull ScanCallback callback) {
        // Both isEnabled and isBluetoothOn must hold before stopScan is called. Errors are logged
        // under the "ble" tag, not rethrown.
        if (!isEnabled()) return;
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null && isBluetoothOn()) {
            try{
                scanner.stopScan(callback);
            }catch (Exception e){
                Log.e("ble"," "+e.getMessage());
            }


        }

    }

    public boolean isBluetoothOn() {
        return adapter!=null && adapter.getState() == BluetoothAdapter.STATE_ON;
    }

    @RequiresApi(api = 21)
    public boolean isOffloadBatchingSupported() {
        if (adapter == null) return false;
        return adapter.isOffloadedScanBatchingSupported();
    }

    @Nullable
    public Set<BluetoothDevice> getBondedDevices() {
        // Null means there is no adapter, which is different from an empty set of bonded devices.
        return hasAdapter() ? adapter.getBondedDevices() : null;
    }

}
