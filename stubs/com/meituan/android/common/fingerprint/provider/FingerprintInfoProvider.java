// Stand-in for the device fingerprint SDK: the values that the host adds to the fingerprint.
package com.meituan.android.common.fingerprint.provider;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;

import java.util.List;

public interface FingerprintInfoProvider {
    String getMagicNumber();

    String key();

    String business();

    String getUUID();

    String dpid();

    String source();

    String getChannel();

    LocationInfo getCachedLocation();

    List<AccelerometerInfo> getAccelerometerInfoList();

    long serverCurrentTimeMillions();

    String getPushToken();
}
