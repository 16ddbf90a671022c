package com.android.scancenter.scan.chain;

import android.content.Context;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.setting.ScanSetting;

import java.util.List;

/**
 * Runs the interceptors in order from index; each one calls proceed() to hand on to the next.
 */
public class ScanPreCheckChain {
    private final int index;
    private final List<ScanPreInterceptor> interceptors;
    private final Context context;
    private final BleScanCallback callback;
    private final ScanSetting setting;

    public ScanPreCheckChain(int index, List<ScanPreInterceptor> interceptors, Context context,
                             BleScanCallback callback, ScanSetting setting) {
        this.index = index;
        this.interceptors = interceptors;
        this.context = context;
        this.callback = callback;
        this.setting = setting;
    }

    public void proceed() {
        if (index < interceptors.size()) {
            interceptors.get(index).intercept(new ScanPreCheckChain(index + 1, interceptors, context, callback, setting));
        }
    }

    /**
     * Ends the request: the caller learns that no scan started, and why.
     */
    public void fail(Exception error) {
        callback.onStart(false);
        callback.onFailed(error);
    }

    public Context getContext() {
        return context;
    }

    public BleScanCallback getCallback() {
        return callback;
    }

    public ScanSetting getSetting() {
        return setting;
    }
}
