package com.android.scancenter.scan.statistics;

import com.android.scancenter.scan.callback.BleScanCallback;

/**
 * Used when no factory is set: the wrapper records nothing and only forwards.
 */
public class DefaultStatisticsCallBackFactory implements IStatisticsCallBackFactory {
    @Override
    public AbsStatisticsCallBack create(String tag, BleScanCallback callback) {
        return new AbsStatisticsCallBack(callback, tag) {
        };
    }
}
