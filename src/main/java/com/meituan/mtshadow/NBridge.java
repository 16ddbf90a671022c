package com.meituan.mtshadow;

/**
 * The bridge into the SDK's native library (libmtshadow), which MTShadowManager.init loads before
 * its first call; the code selects the native operation.
 */
class NBridge {
    static native Object main1(int code, Object[] args);

    static native Object[] main3(int code, Object[] args);
}
