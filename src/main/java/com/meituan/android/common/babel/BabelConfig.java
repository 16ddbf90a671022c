package com.meituan.android.common.babel;

/**
 * The host's values that go with every log, read when a log is written.
 */
public interface BabelConfig {
    String getAppVersion();

    String getToken();

    String getApkHash();

    String getUuid();

    String getBuildVersion();
}
