/*
 * Shares one legacy LE scan among many settings. The first successful start turns the adapter scan
 * on, each setting is registered with its dispatch callback in a concurrent map, and the scan is
 * turned off once the map empties. The legacy callback is given scanHandler, so device messages
 * are handled on the base class's background thread. Stopping removes one setting and calls its
 * onFinish; a scan error fails and removes every setting, then stops the adapter scan and records
 * a timestamp.
 */
package com.android.scancenter.scan.api.api18;

import android.annotation.TargetApi;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.api.api21.DeviceDispatchFactory;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.exception.BleRepetitionScanRequestError;
import com.android.scancenter.scan.exception.BleScanCallBackException;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(18)
public class ScannerFromApi18 extends BaseApiScanner {
    /**
     * Set from the adapter's startLeScan result and cleared in stopLeScan.
     */
    private boolean scanning = false;
    private final BleScanLegacyCallback legacyCallback;

    private final ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> dispatchMap = new ConcurrentHashMap<>();

    public ScannerFromApi18(@NonNull BleAdapterWrapper adapter) {
        super(adapter);
        legacyCallback = new BleScanLegacyCallback(scanHandler);
    }

    @NonNull
    @Override
    public Scanner buildScanner() {
        return new Scanner(this);
    }

    @Nullable
    @Override
    public ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> getDispatchMap(int code) {
        // One map serves every callback type, so code is ignored.
        return dispatchMap;
    }

    @Override
    public void onScanError(int callbackType, int errorCode) {
        // Removing through the iterator empties the map as each callback gets its error, so later
        // stops for these settings return early.
        Iterator<Map.Entry<ScanSetting, DeviceDispatchCallBack>> iterator = dispatchMap.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().onError(new BleScanCallBackException(errorCode));
            iterator.remove();
        }
        stopLeScan();
    }

    @Override
    public boolean startScan(ScanSetting setting, BleScanCallback callBack) {
        // The adapter scan is started only once and later requests join it; if startLeScan returns
        // false, scanning stays false and this request fails.
        if (!scanning) {
            scanning = bleAdapter.startLeScan(legacyCallback);
        }
        if (!scanning) {
            callBack.onStart(false);
            callBack.onFailed(new BleDisableScanError(bleAdapter.isEnabled(), null));
        } else if (!dispatchMap.containsKey(setting)) {
            DeviceDispatchCallBack callback = DeviceDispatchFactory.createCallback(setting,
                    callBack, mainHandler, scanHandler);
            if (callback != null) {
                dispatchMap.put(setting, callback);
                // The timeout is scheduled only after the setting is in the map, so a timeout stop
                // finds it there.
                scheduleTimeout(setting);
                callBack.onStart(true);
            } else if (dispatchMap.isEmpty()) {
                // Nothing was registered and nothing else listens, so the scan is stopped again.
                stopLeScan();
            }
        } else {
            // A setting already in the map, by equals/hashCode, is rejected as a repeat.
            callBack.onStart(false);
            callBack.onFailed(new BleRepetitionScanRequestError());
        }
        // Returns whether the adapter scan is running, which can be true even when this request
        // was rejected as a repeat.
        return scanning;
    }

    @Override
    @MainThread
    public void stopScan(ScanSetting setting) {
        // With nothing registered this returns early and skips stopLeScan, so no timestamp is
        // recorded.
        if (dispatchMap.size() == 0){
            return;
        }
        DeviceDispatchCallBack callBack = dispatchMap.remove(setting);
        if (callBack != null) {
            // onFinish runs only for a setting that was still registered, so a timeout arriving
            // after a manual stop does nothing.
            callBack.onFinish();
        }
        if (dispatchMap.isEmpty()) {
            stopLeScan();
        }
    }

    @Override
    public void stopScanByTag(String tag) {
        // Every setting with this tag is stopped; matches are collected first, so removal happens
        // outside the tag search loop.
        List<ScanSetting> settings = findSettingsByTag(tag);
        if(settings.isEmpty()){
            return;
        }
        for(ScanSetting s : settings){
            stopScan(s);
        }
    }

    private void stopLeScan() {
        // Stops the adapter, resets the callback, clears the flag, then records a timestamp; with
        // scanning false, the next startScan restarts the adapter scan.
        bleAdapter.stopLeScan(legacyCallback);
        legacyCallback.reset();
        scanning = false;
        recordTimestamp();
    }

    @NonNull
    private List<ScanSetting> findSettingsByTag(String tag) {
        // 允许重复 tag 不同 ScanSetting 同时存在
        List<ScanSetting> result = new ArrayList<>();
        for (Map.Entry<ScanSetting,DeviceDispatchCallBack> entry : dispatchMap.entrySet()){
            if (entry == null){
                continue;
            }
            // Every registered setting must have a non-null tag; a null tag argument matches
            // nothing.
            if(entry.getKey().getTag().equals(tag)){
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
