/*
 * Shared base for the version-specific BLE scanners. It picks the API 21 or API 18 implementation
 * by SDK level. It owns a background HandlerThread whose handler fans found devices and batch
 * results out to the settings a subclass has registered, and a main-thread handler that stops a
 * setting on timeout or when a filter asks for it. Subclasses supply the registration map for each
 * callback type, the error handling and the Scanner that wraps them. It also keeps the
 * elapsed-realtime times of the last MAX_TIMESTAMPS recordTimestamp calls, which getTimestamps
 * exposes.
 */
package com.android.scancenter.scan.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.api18.ScannerFromApi18;
import com.android.scancenter.scan.api.api21.ScannerFromApi21;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.fliter.FilterResult;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseApiScanner implements ScannerApi {

    protected BleAdapterWrapper bleAdapter;

    /**
     * Runs on the background thread started in the constructor and handles what = 0 (device), 16
     * (batch) and 1 (error).
     */
    @NonNull
    protected ScanHandler scanHandler;
    /**
     * Main-thread handler; its one message, what = 2, stops the setting carried in msg.obj.
     */
    protected ScanMainHandler mainHandler;

    public static final int MAX_TIMESTAMPS = 5;
    /**
     * Oldest first, capped at MAX_TIMESTAMPS by recordTimestamp; getTimestamps returns this list
     * itself, so callers see later additions.
     */
    private final List<Long> timestamps = new ArrayList<>(MAX_TIMESTAMPS);

    public BaseApiScanner(BleAdapterWrapper adapter) {
        this.bleAdapter = adapter;
        // Both handlers exist before any subclass constructor body runs, which the API 18 subclass
        // relies on when it passes scanHandler to its callback.
        mainHandler = new ScanMainHandler(this);
        HandlerThread thread = new HandlerThread(BaseApiScanner.class.getSimpleName());
        // start() must come before getLooper(), which waits until the thread's looper exists.
        thread.start();
        scanHandler = new ScanHandler(thread.getLooper(), this);
    }

    public static BaseApiScanner createScanner(BleAdapterWrapper adapter) {
        // LOLLIPOP is API 21; for example, a device on API 19 gets ScannerFromApi18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ScannerFromApi21(adapter);
        } else {
            return new ScannerFromApi18(adapter);
        }
    }

    public static BaseApiScanner createDefaultScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return createScanner(new BleAdapterWrapper(adapter));
    }

    /**
     * A null return makes dispatch drop the message; mode is the callback type carried in
     * msg.arg1.
     */
    @Nullable
    protected abstract ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> getDispatchMap(int mode);

    /**
     * A timeout of 0 or less means no timeout. The value is in milliseconds, so 10000 stops this
     * setting after 10 s on the main thread. A timeout still pending from an earlier start of the
     * same setting is dropped first, so it cannot stop this start early.
     */
    protected void scheduleTimeout(ScanSetting setting) {
        if (setting.getConfig().getTimeout() > 0) {
            // removeMessages matches on what and the same obj instance, not equals, so it also
            // drops a filter-triggered stop still pending for this setting.
            mainHandler.removeMessages(2, setting);
            Message msg = Message.obtain();
            // 超时消息，由主线程 handler 停止对应的扫描
            msg.what = 2;
            msg.obj = setting;
            mainHandler.sendMessageDelayed(msg, setting.getConfig().getTimeout());
        }
    }

    /**
     * Each registered setting filters the device itself, and a null result means no match. A match
     * may stop only that setting, through the main handler. The map is concurrent, so removal during
     * this loop does not throw.
     */
    private void dispatchDevice(int code, BleDevice device) {
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> dispatchCallBack = getDispatchMap(code);
        if (dispatchCallBack == null) {
            return;
        }
        for (Map.Entry<ScanSetting, DeviceDispatchCallBack> entry : dispatchCallBack.entrySet()) {
            FilterResult<BleDevice> result = entry.getKey().getConfig().getFilter().filter(device);
            if (result == null) {
                continue;
            }
            // The device is delivered before the stop check, so the device that triggers a stop is
            // still reported.
            entry.getValue().onDeviceReceived(device);
            if (result.shouldStopScan()) {
                // The stop is posted, not called, so it runs on the main thread after this loop,
                // and the settings still to be visited also see this device.
                mainHandler.obtainMessage(2, entry.getKey()).sendToTarget();
            }
        }
    }

    /**
     * Every registered setting receives the whole batch; unlike dispatchDevice, no filter is
     * applied and no stop is requested.
     */
    private void dispatchResults(int code, @NonNull List<ScanResult> results) {
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> dispatchCallBack = getDispatchMap(code);
        if (dispatchCallBack == null) {
            return;
        }
        for (Map.Entry<ScanSetting, DeviceDispatchCallBack> entry : dispatchCallBack.entrySet()) {
            entry.getValue().onBatchReceived(results);
        }
    }

    @Override
    public List<Long> getTimestamps() {
        return timestamps;
    }

    protected void recordTimestamp() {
        // Drops the oldest entry first: with five stored, a sixth call removes index 0 and
        // appends, so the size stays five.
        if (timestamps.size() >= MAX_TIMESTAMPS) {
            timestamps.remove(0);
        }
        timestamps.add(SystemClock.elapsedRealtime());
    }

    public static final class ScanHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep the scanner alive; once it is
         * collected, messages are ignored.
         */
        private final WeakReference<BaseApiScanner> scannerRef;

        public ScanHandler(Looper looper, BaseApiScanner scanner) {
            super(looper);
            scannerRef = new WeakReference<>(scanner);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseApiScanner scanner = scannerRef.get();
            if (scanner == null) {
                return;
            }
            switch (msg.what) {
                // 发现单个设备
                case 0: {
                    BleDevice device = (BleDevice) msg.obj;
                    if (device != null) {
                        // arg1 selects the dispatch map; a null device is skipped.
                        scanner.dispatchDevice(msg.arg1, device);
                    }
                    break;
                }
                // 批量扫描结果
                case 16:
                    @SuppressWarnings("unchecked")
                    List<ScanResult> results = (List<ScanResult>) msg.obj;
                    if (results != null) {
                        scanner.dispatchResults(msg.arg1, results);
                    }
                    break;

                // 扫描出错
                case 1:
                    // arg1 is the callback type and arg2 the error code.
                    scanner.onScanError(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    /**
     * Called on the background handler thread for what = 1 messages.
     */
    public abstract void onScanError(int callbackType, int errorCode);

    public abstract Scanner buildScanner();

    public static class ScanMainHandler extends Handler {
        private final WeakReference<ScannerApi> apiRef;

        public ScanMainHandler(@NonNull ScannerApi scanner) {
            // Bound to the main looper whichever thread builds it, so stops always run on the main
            // thread, as ScannerApi.stopScan's @MainThread requires.
            super(Looper.getMainLooper());
            apiRef = new WeakReference<>(scanner);
        }

        @Override
        public void handleMessage(Message msg) {
            ScannerApi scanner = apiRef.get();
            if (scanner == null) {
                return;
            }
            switch (msg.what) {
                // 扫描超时，或过滤结果要求停止
                case 2:
                    Object obj = msg.obj;
                    if (obj == null) {
                        break;
                    }
                    // The ScanSetting placed here by scheduleTimeout or dispatchDevice.
                    ScanSetting setting = (ScanSetting) obj;
                    scanner.stopScan(setting);
                    break;
            }
        }
    }
}
