/*
 * Shared single point for the passport network settings: the rest adapter hook is read from
 * PassportPlugins on every call, while the OAuthCenter is fixed when the instance is made.
 */
package com.meituan.passport.config;

import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.plugins.RestAdapterHook;

/**
 * The network settings of the passport requests.
 */
public final class RestConfig {
    private static final RestConfig instance = new RestConfig();
    private final OAuthCenter oAuthCenter = OAuthCenter.INSTANCE;

    public static RestConfig getInstance() {
        return instance;
    }

    public RestAdapterHook getRestAdapterHook() {
        return PassportPlugins.getInstance().getRestAdapterHook();
    }

    public OAuthCenter getOAuthCenter() {
        return oAuthCenter;
    }
}
