package com.meituan.android.common.dfingerprint;

/**
 * The host's values that a fingerprint upload carries beside the device's own.
 */
public interface DFPInfoProvider {
    String optional();

    String getUUID();

    String getPushToken();

    String getMagicNumber();

    String getChannel();

    String dpid();

    String business();

    String source();
}
