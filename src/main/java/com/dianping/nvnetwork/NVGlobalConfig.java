package com.dianping.nvnetwork;

/**
 * The network's global switches, as a delivered config would set them; none is delivered here, so
 * each keeps its default: HTTP DNS off (option 0).
 */
public class NVGlobalConfig {
    private static final NVGlobalConfig INSTANCE = new NVGlobalConfig();

    private volatile int httpDnsOption;
    private final java.util.Map<String, String> compatibleValues = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile boolean compatibleFlagEnabled;

    public static NVGlobalConfig instance() {
        return INSTANCE;
    }

    /** How HTTP-DNS connections resolve their host (URLConnectionDns); 0 is off. */
    public int getHttpDnsOption() {
        return httpDnsOption;
    }

    /** The compatible value delivered for a request's key (CompatibleRequestUtil); null for none. */
    public String compatibleValue(String key) {
        return key == null ? null : compatibleValues.get(key);
    }

    /** Whether requests are flagged compatible (CompatibleRequestUtil); off. */
    public boolean compatibleFlagEnabled() {
        return compatibleFlagEnabled;
    }
}
