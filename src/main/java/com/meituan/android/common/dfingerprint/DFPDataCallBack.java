package com.meituan.android.common.dfingerprint;

/** Receives the packed device data of {@link DFPManager#getDfpDataAsync}. */
public interface DFPDataCallBack {
    void onSuccess(String dfpData);

    void onFailed(int code, String msg);
}
