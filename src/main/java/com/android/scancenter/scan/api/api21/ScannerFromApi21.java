/*
 * Runs BLE scans on Android 5.0 and later, with one platform scan per scan type shared by every
 * request of that type. startScan either starts the platform scan for a type and registers the
 * request, or, when that type is already running, only registers it. Each request is stored under
 * its ScanSetting in a per-type map of DeviceDispatchCallBack objects. scanRunning records whether
 * a type's platform scan is on, and scannerCallbacks holds the one ScannerCallback per type that
 * is handed to both start and stop. A stop removes one request and halts the platform scan once
 * its type has none left; a scan error drops the whole type and notifies each of its requests.
 */
package com.android.scancenter.scan.api.api21;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.exception.BleRepetitionScanRequestError;
import com.android.scancenter.scan.exception.BleScanCallBackException;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScannerFromApi21 extends BaseApiScanner {
    private static final int BATCH_SCAN_TYPE = 3;
    /**
     * An entry is created only with its first accepted request and removed only by onScanError, so
     * after stopScan an emptied map can stay in place and be reused.
     */
    private final HashMap<Integer, ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack>> scanCallbacks = new HashMap<>(BATCH_SCAN_TYPE);
    /**
     * A missing entry counts as not running.
     */
    private final ConcurrentHashMap<Integer, Boolean> scanRunning = new ConcurrentHashMap<>(BATCH_SCAN_TYPE);
    /**
     * Reused so that stopScanForType passes bleAdapter.stopScan the same instance that startScan
     * received for that type.
     */
    private final ConcurrentHashMap<Integer, ScannerCallback> scannerCallbacks = new ConcurrentHashMap<>(BATCH_SCAN_TYPE);

    public ScannerFromApi21(@NonNull BleAdapterWrapper wrapper) {
        super(wrapper);
    }

    /**
     * 预先获取默认的{@link android.bluetooth.le.ScanCallback}.
     *
     * @param type 所属的ScanType
     * @return 该类型对应的回调.
     */
    @NonNull
    private ScannerCallback getScannerCallback(int type) {
        // Created on first use with scanHandler, so every event of this type reaches the scan
        // handler tagged with the type.
        ScannerCallback scanCallback = scannerCallbacks.get(type);
        if (scanCallback == null) {
            scanCallback = new ScannerCallback(type, scanHandler);
            scannerCallbacks.put(type, scanCallback);
        }
        return scanCallback;
    }

    @NonNull
    @Override
    public Scanner buildScanner() {
        return new Scanner(this);
    }

    @Override
    @Nullable
    public ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> getDispatchMap(int scanMode) {
        // Null until a request of this type has been accepted, and again after onScanError.
        return scanCallbacks.get(scanMode);
    }

    @Override
    public void onScanError(int scanMode, int errorCode) {
        // Detaching the map first means later stopScan calls for these settings find nothing and
        // do nothing; each request gets onError with the same error code.
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> deviceCallbackMap = scanCallbacks.remove(scanMode);

        if (deviceCallbackMap != null) {
            for (Map.Entry<ScanSetting, DeviceDispatchCallBack> entry : deviceCallbackMap.entrySet()) {
                entry.getValue().onError(new BleScanCallBackException(errorCode));
            }
        }

        // Marks the type as not running, so the next startScan of this type starts a new platform
        // scan.
        stopScanForType(scanMode);
    }

    @Override
    public boolean startScan(ScanSetting setting, BleScanCallback callback) {
        // A request for a type that is already running joins the existing scan and always returns
        // false, even when it was registered; it learns the outcome through onStart.
        Boolean isScanRunning = scanRunning.get(setting.getScanType());
        if (isScanRunning != null && isScanRunning) {
            // 同类型的扫描已经启动
            addCallback(setting, callback);
            return false;
        }
        // Type 2 uses low-latency mode and any other type balanced mode.
        ScanSettings scanSetting = new ScanSettings.Builder()
                .setScanMode(getScanMode(setting))
                .setReportDelay(getReportDelay(setting))
                .build();
        // An empty filter list asks the platform for every advertising device.
        boolean started = bleAdapter.startScan(new ArrayList<ScanFilter>(), scanSetting, getScannerCallback(setting.getScanType()));
        // Stored even when false, so a failed start leaves the type not running and the next
        // request tries again.
        scanRunning.put(setting.getScanType(), started);

        if (started) {
            addCallback(setting, callback);
            ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> registered = scanCallbacks.get(setting.getScanType());
            // If addCallback did not register this setting, because the factory rejected the
            // callback, the scan just started is stopped again and false returned.
            if (registered == null || !registered.containsKey(setting)) {
                stopScanForType(setting.getScanType());
                return false;
            }
        } else {
            // The caller is told onStart(false) and then onFailed carrying the adapter's enabled
            // and Bluetooth-on states.
            callback.onStart(false);
            callback.onFailed(new BleDisableScanError(bleAdapter.isEnabled(), bleAdapter.isBluetoothOn()));
        }

        return started;
    }

    private int getScanMode(ScanSetting setting) {
        return setting.getScanType() == 2 ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_BALANCED;
    }

    private long getReportDelay(ScanSetting setting) {
        // For type 3 without offloaded batching the delay is 0, so results arrive one by one
        // through onScanResult; e.g. a batch setting of 5000 ms becomes 5000 only when offloading
        // is supported.
        if (setting.getScanType() != BATCH_SCAN_TYPE) return 0L; // 非批量扫描，延时0
        // 检查是否支持批量扫描
        return bleAdapter.isOffloadBatchingSupported() ? setting.getBatchSetting().getReportDelay() : 0L;
    }

    @Override
    @MainThread
    public void stopScan(ScanSetting setting) {
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> deviceCallbackMap = scanCallbacks.get(setting.getScanType());
        if (deviceCallbackMap != null) {
            // An empty map means the type already has no requests, so the platform scan is not
            // stopped a second time.
            if (deviceCallbackMap.isEmpty()) return;
            // onFinish runs only for a setting that was still registered; the platform scan for
            // the type stops when its last request leaves.
            DeviceDispatchCallBack dispatchCallBack = deviceCallbackMap.remove(setting);
            if (dispatchCallBack != null) {
                dispatchCallBack.onFinish();
            }
            if (deviceCallbackMap.isEmpty())
                stopScanForType(setting.getScanType());
        }
    }

    @Override
    public void stopScanByTag(String tag) {

        // Settings are gathered first and stopped afterwards, so stopScan's removals do not happen
        // while the maps are being walked.
        List<ScanSetting> settings = findSettingsByTag(tag);
        if (!settings.isEmpty()) {
            for (ScanSetting setting : settings) {
                stopScan(setting);
            }
        }
    }

    @NonNull
    private List<ScanSetting> findSettingsByTag(@NonNull String tag) {
        ArrayList<ScanSetting> settings = new ArrayList<>();
        for (ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> mapDispatch : scanCallbacks.values()) {
            if (mapDispatch != null) {
                for (ScanSetting set : mapDispatch.keySet()) {
                    // Calling equals on the argument lets settings with a null tag simply not
                    // match; the argument itself must be non-null.
                    if (tag.equals(set.getTag())) {
                        settings.add(set);
                    }
                }
            }

        }
        return settings;
    }

    private void stopScanForType(int type) {
        ScannerCallback bleCallback = getScannerCallback(type);
        bleAdapter.stopScan(bleCallback);
        scanRunning.put(type, false);
        recordTimestamp();
    }

    /**
     * 当扫描成功后可以调用该方法添加回调.
     *
     * @param callback 新增的回调.
     * @param setting  setting.
     */
    private synchronized void addCallback(@NonNull ScanSetting setting, BleScanCallback callback) {
        // Synchronized so two requests cannot both create the per-type map at once. An accepted
        // request gets onStart(true) and a scheduled timeout. A rejected one gets nothing more
        // here, because the factory already reported it. A setting already present is a repeat
        // request and gets onStart(false) plus BleRepetitionScanRequestError. The first branch
        // stores the new map only after the factory succeeds, so a rejected first request leaves
        // no map behind.
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> deviceCallbackMap = scanCallbacks.get(setting.getScanType());
        if (deviceCallbackMap == null) {
            deviceCallbackMap = new ConcurrentHashMap<>(2);
            DeviceDispatchCallBack dispatchCallback = DeviceDispatchFactory.createCallback(setting, callback, mainHandler, scanHandler);
            if (dispatchCallback != null) {
                deviceCallbackMap.put(setting, dispatchCallback);
                scanCallbacks.put(setting.getScanType(), deviceCallbackMap);
                callback.onStart(true);
                scheduleTimeout(setting);
            }
        } else {
            if (!deviceCallbackMap.containsKey(setting)) {
                DeviceDispatchCallBack dispatchCallback = DeviceDispatchFactory.createCallback(setting, callback, mainHandler, scanHandler);
                if (dispatchCallback != null) {
                    deviceCallbackMap.put(setting, dispatchCallback);
                    callback.onStart(true);
                    scheduleTimeout(setting);
                }
            } else {
                // 该 callback 已经请求扫描
                callback.onStart(false);
                callback.onFailed(new BleRepetitionScanRequestError());
            }
        }
    }
}
