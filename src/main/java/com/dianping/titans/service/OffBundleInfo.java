package com.dianping.titans.service;

/**
 * What is known of a scope's installed offline bundle; code is the bundle's hash.
 */
public final class OffBundleInfo {
    public final String scope;
    public final String group;
    public final String code;
    public final String extra;

    OffBundleInfo(String scope, String group, String code, String extra) {
        this.scope = scope;
        this.group = group;
        this.code = code;
        this.extra = extra;
    }
}
