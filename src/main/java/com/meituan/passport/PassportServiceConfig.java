/*
 * Keeps a registry from network service type to provider inside one lazily created instance.
 * registerProvider returns the registry so calls can be chained, and getService asks the matching
 * provider for a service on each lookup.
 */
package com.meituan.passport;

import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceProvider;
import com.meituan.passport.service.NetWorkServiceType;

import java.util.HashMap;
import java.util.Map;

public class PassportServiceConfig {

    private static PassportServiceConfig instance;

    private Map<NetWorkServiceType, NetWorkServiceProvider> providers;

    private PassportServiceConfig() {
        providers = new HashMap<>();
    }

    public static PassportServiceConfig getInstance() {
        if (instance == null) {
            instance = new PassportServiceConfig();
        }
        return instance;
    }

    public PassportServiceConfig registerProvider(NetWorkServiceType type, NetWorkServiceProvider provider) {
        // Registering the same type again replaces the earlier provider.
        providers.put(type, provider);
        return this;
    }

    public INetWorkService getService(NetWorkServiceType type) {
        NetWorkServiceProvider provider = providers.get(type);
        // Returns null for an unregistered type; otherwise provide() runs on every call, so
        // whether an instance is reused depends on the provider.
        return provider != null ? provider.provide() : null;
    }

}
