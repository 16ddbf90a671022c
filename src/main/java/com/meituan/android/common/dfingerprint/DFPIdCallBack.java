package com.meituan.android.common.dfingerprint;

/**
 * Told the device fingerprint id with its expiry time, or why none could be had.
 */
public interface DFPIdCallBack {
    void onSuccess(String dfp, long time, String msg);

    void onFailed(int code, String msg);
}
