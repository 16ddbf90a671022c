package com.dianping.nvnetwork;

/**
 * The network's global switches, as a delivered config would set them; none is delivered here, so
 * each keeps its default: HTTP DNS off (option 0).
 */
public class NVGlobalConfig {
    private static final NVGlobalConfig INSTANCE = new NVGlobalConfig();

    private volatile int httpDnsOption;

    public static NVGlobalConfig instance() {
        return INSTANCE;
    }

    /** How HTTP-DNS connections resolve their host (URLConnectionDns); 0 is off. */
    public int getHttpDnsOption() {
        return httpDnsOption;
    }
}
