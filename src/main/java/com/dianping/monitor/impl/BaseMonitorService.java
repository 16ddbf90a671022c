package com.dianping.monitor.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the network monitor entries of a module (its appId), each tagged with the module's unionid.
 */
public abstract class BaseMonitorService {

    private final Context context;
    private final int appId;
    private final List<String> entries = new ArrayList<>();

    public BaseMonitorService(Context context, int appId) {
        this.context = context;
        this.appId = appId;
    }

    protected abstract String getUnionid();

    /**
     * Records one request: when it started, its command (host and path), network and tunnel, result code,
     * request and response sizes, duration and the server address.
     */
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes,
                    int responseBytes, int responseTime, String ip) {
        String entry = time + "\t" + appId + "\t" + getUnionid() + "\t" + command + "\t" + network + "\t" + tunnel
                + "\t" + code + "\t" + requestBytes + "\t" + responseBytes + "\t" + responseTime + "\t" + ip;
        synchronized (entries) {
            entries.add(entry);
        }
    }
}
