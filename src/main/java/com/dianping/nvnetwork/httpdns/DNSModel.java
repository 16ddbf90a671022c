/*
 * Holds one host's configured IP list and a ttl; a model is valid only with a non-empty host and
 * at least one IP, the check applied before a model is stored.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;

import java.util.List;

public class DNSModel {
    private String host;
    private List<String> ips;
    private long ttl;

    /**
     * A null list and an empty list both count as having no IPs.
     */
    private boolean hasIps() {
        return ips != null && !ips.isEmpty();
    }

    @SuppressWarnings("unused")
    public String getHost() {
        return host;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(this.host) &&
                this.hasIps();
    }

    public List<String> getIps() {
        return ips;
    }

    @SuppressWarnings("unused")
    public long getTtl() {
        return ttl;
    }
}
