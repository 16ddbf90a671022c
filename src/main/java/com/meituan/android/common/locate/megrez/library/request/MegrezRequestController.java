package com.meituan.android.common.locate.megrez.library.request;

/**
 * Starts and stops the engine for the request wrappers that need it.
 */
public interface MegrezRequestController {
    void startRealListener(BaseRequestWrapper wrapper);

    void stopRealListener(BaseRequestWrapper wrapper);
}
