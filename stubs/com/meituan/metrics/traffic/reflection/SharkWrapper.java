package com.meituan.metrics.traffic.reflection;

import com.dianping.nvnetwork.NVDefaultNetworkService;

/**
 * Stand-in for the metrics SDK's traffic counter on shark network services: the host app's
 * monitoring is not rebuilt, so nothing is added to the builder.
 */
public final class SharkWrapper {
    private SharkWrapper() {
    }

    public static void addInterceptorToBuilder(NVDefaultNetworkService.Builder builder) {
    }
}
