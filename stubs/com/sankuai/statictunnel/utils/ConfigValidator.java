// Stand-in for the static tunnel SDK's config check (com.sankuai.statictunnel, served by no
// registry): a manager needs a config and at least one download thread.
package com.sankuai.statictunnel.utils;

import com.sankuai.statictunnel.Tunnel.TunnelConfig;

public class ConfigValidator {

    public static void validate(TunnelConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }
        if (config.getMaxThreads() < 1) {
            throw new IllegalArgumentException("maxThreads must be at least 1: " + config.getMaxThreads());
        }
    }
}
