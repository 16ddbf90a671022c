package com.meituan.android.common.dfingerprint.collection.workers;

import android.content.Context;

import com.meituan.android.common.dfingerprint.DFPManager;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

/**
 * What the collectors share: the fingerprint manager's context, the value of what could not be
 * read, and the report of a collector's failure (to the fingerprint log).
 */
public class BaseWorker {
    protected static final String UNKNOWN = "unknown";

    protected Context mContext = null;

    public BaseWorker(DFPManager manager) {
        if (manager != null) {
            mContext = manager.getContext();
        }
    }

    protected static void report(Throwable tr) {
        DFPLog.error(tr);
    }
}
