/*
 * Holds the cells and Wi-Fi results seen when a loader last delivered a fix, in static volatile
 * fields shared by every caller.
 */
package com.meituan.android.common.locate.provider;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cells and Wi-Fi networks seen when a loader last delivered a fix.
 */
public class CacheLocationInfoProvider {
    private static volatile List<CellInfo> lastLoaderCellInfo = Collections.emptyList();
    private static volatile List<ScanResult> lastLoaderWifiInfo = Collections.emptyList();

    public static void setLastLoaderCellInfo(List<CellInfo> cellInfos) {
        // Stores a copy, so later changes to the caller's list do not show here; null becomes an
        // empty list, so the getters never return null.
        lastLoaderCellInfo = cellInfos == null ? Collections.<CellInfo>emptyList() : new ArrayList<>(cellInfos);
    }

    public static void setLastLoaderWifiInfo(List<ScanResult> wifiInfos) {
        lastLoaderWifiInfo = wifiInfos == null ? Collections.<ScanResult>emptyList() : new ArrayList<>(wifiInfos);
    }

    public static List<CellInfo> getLastLoaderCellInfo() {
        return lastLoaderCellInfo;
    }

    public static List<ScanResult> getLastLoaderWifiInfo() {
        return lastLoaderWifiInfo;
    }
}
