package com.android.scancenter.scan.statistics;

import com.android.scancenter.scan.callback.BleScanCallback;

/**
 * Wraps each scan request's callback in one that records statistics.
 */
public interface IStatisticsCallBackFactory {
    AbsStatisticsCallBack create(String tag, BleScanCallback callback);
}
