/*
 * Static entry point for BLE scanning. Start and stop requests go to one shared Scanner, which the
 * holder class builds lazily on first use. It also keeps an optional statistics factory that
 * Scanner reads on every start when it wraps the caller's callback, so setting the factory affects
 * only scans started afterwards.
 */
package com.android.scancenter;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.IStatisticsCallBackFactory;

/**
 * @description 扫描中心，在这里发起扫描和停止扫描动作
 */
@SuppressWarnings("unused")
public class ScannerCenter {
    private static class Holder {
        /**
         * The class-loading rules run this once, on the first access to Holder; it builds the
         * SDK-specific scanner, which also starts its background thread.
         */
        static final Scanner scanner = BaseApiScanner.createDefaultScanner().buildScanner();
    }

    /**
     * Null means Scanner falls back to its own default factory.
     */
    @Nullable
    private static IStatisticsCallBackFactory statisticsFactory;

    /**
     * 根据 ScanSetting 停止扫描
     */
    @MainThread
    public static void stopScan(ScanSetting setting) {
        Holder.scanner.stopScan(setting);
    }

    /**
     * 根据外部指定的 tag 停止扫描
     */
    @MainThread
    public static void stopScanByTag(String tag) {
        Holder.scanner.stopScanByTag(tag);
    }

    /**
     * 开始扫描
     * @param setting 扫描设置
     * @param scanCallBack 处理扫描结果的接口扫描回调
     */
    @MainThread
    public static void startScan(@NonNull Context context, ScanSetting setting, BleScanCallback scanCallBack) {
        Holder.scanner.startScan(context, setting, scanCallBack);
    }

    @MainThread
    public static void setStatisticsCallBackFactory(IStatisticsCallBackFactory factory){
        statisticsFactory = factory;
    }

    @Nullable
    public static IStatisticsCallBackFactory getStatisticsCallBackFactory(){
        return statisticsFactory;
    }
}
