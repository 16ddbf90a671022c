/*
 * Runs every start request through a fixed chain of pre-check interceptors, and sends stop
 * requests straight to the platform-specific ScannerApi without any checks. Before the chain runs,
 * the caller's callback is wrapped in a statistics callback, made by the factory set on
 * ScannerCenter if there is one, or else by a default factory. The last interceptor is the only
 * one handed the api.
 */
package com.android.scancenter.scan;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.android.scancenter.ScannerCenter;
import com.android.scancenter.scan.api.ScannerApi;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.chain.BatchScanSettingInterceptor;
import com.android.scancenter.scan.chain.BleGPSEnableInterceptor;
import com.android.scancenter.scan.chain.BleScanIntervalCheckInterceptor;
import com.android.scancenter.scan.chain.BluePermissionInterceptor;
import com.android.scancenter.scan.chain.BlueToolsAdapterInterceptor;
import com.android.scancenter.scan.chain.LocationPermissionInterceptor;
import com.android.scancenter.scan.chain.ScanPreCheckChain;
import com.android.scancenter.scan.chain.ScanPreInterceptor;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.AbsStatisticsCallBack;
import com.android.scancenter.scan.statistics.DefaultStatisticsCallBackFactory;
import com.android.scancenter.scan.statistics.IStatisticsCallBackFactory;

import java.util.Arrays;
import java.util.List;

/**
 * 具体的扫描动作类，这里处理一些统一逻辑，扫描的具体触发交由 api 去中去做
 * @see com.android.scancenter.scan.api.api18.ScannerFromApi18
 * @see com.android.scancenter.scan.api.api21.ScannerFromApi21
 */
public class Scanner {
    private final ScannerApi api;
    private final List<ScanPreInterceptor> interceptors;
    private final IStatisticsCallBackFactory statisticsFactory = new DefaultStatisticsCallBackFactory();

    public Scanner(ScannerApi api) {
        this.api = api;
        // Arrays.asList gives a fixed-size list, and the chain walks it from index 0, so the
        // checks run in this order: Bluetooth permission, adapter, location permission, GPS, batch
        // settings, then the interval check against the api.
        interceptors = Arrays.asList(new BluePermissionInterceptor(),
                new BlueToolsAdapterInterceptor(),
                new LocationPermissionInterceptor(),
                new BleGPSEnableInterceptor(),
                new BatchScanSettingInterceptor(),
                new BleScanIntervalCheckInterceptor(api));
    }

    @MainThread
    public void startScan(@NonNull Context context, ScanSetting setting, BleScanCallback callback) {
        // A new chain is built for each call and starts at index 0; nothing in this method starts
        // the scan directly.
        new ScanPreCheckChain(0, interceptors, context, createCallBack(setting, callback), setting).proceed();
    }

    /**
     * The ScannerCenter factory is read on every start, so a factory set later applies to later
     * scans; setting.getTag() is called here, so setting must not be null.
     */
    private AbsStatisticsCallBack createCallBack(ScanSetting setting, BleScanCallback callback) {
        IStatisticsCallBackFactory factory = ScannerCenter.getStatisticsCallBackFactory();
        if (factory == null) {
            return statisticsFactory.create(setting.getTag(), callback);
        }
        return factory.create(setting.getTag(), callback);
    }

    @MainThread
    public void stopScan(ScanSetting setting) {
        // Stops bypass the interceptor chain.
        api.stopScan(setting);
    }

    @MainThread
    public void stopScanByTag(String tag) {
        api.stopScanByTag(tag);
    }
}
