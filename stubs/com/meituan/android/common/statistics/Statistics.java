/*
 * Stand-in for the analytics SDK (com.meituan.android.common.statistics): keeps the events written to
 * each channel in memory; nothing is sent.
 */
package com.meituan.android.common.statistics;

import java.util.HashMap;
import java.util.Map;

public final class Statistics {

    private static final Map<String, Channel> CHANNELS = new HashMap<>();
    private static volatile boolean initialized;

    private Statistics() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized Channel getChannel(String name) {
        Channel channel = CHANNELS.get(name);
        if (channel == null) {
            channel = new Channel(name);
            CHANNELS.put(name, channel);
        }
        return channel;
    }
}
