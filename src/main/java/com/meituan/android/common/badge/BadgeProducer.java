package com.meituan.android.common.badge;

import java.util.List;

/**
 * The host's identity values for the badge engine, read when the engine needs them. A value the
 * host does not have is null.
 */
public interface BadgeProducer {
    String accountPhone();

    String appHash();

    String channel();

    String cityId();

    List<CustomizedProvider> customizedInfo();

    String dpId();

    String dxId();

    String oneId();

    String posSN();

    String pushToken();

    String unionId();

    String userId();

    String uuId();
}
