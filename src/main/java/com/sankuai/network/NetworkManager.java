/*
 * Holds the process's single DomainConfig, built from the application context by the first
 * getInstance call; every later call returns that same instance and ignores its context.
 */
package com.sankuai.network;

import android.content.Context;

/**
 * The app's network settings; one per process.
 */
public class NetworkManager {
    private static volatile NetworkManager instance;
    private final DomainConfig domainConfig;

    private NetworkManager(Context context) {
        domainConfig = new DomainConfig(context.getApplicationContext());
    }

    public static NetworkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                // Checked again under the lock so that two threads racing past the first check
                // build only one instance.
                if (instance == null) {
                    instance = new NetworkManager(context);
                }
            }
        }
        return instance;
    }

    public DomainConfig getDomainConfig() {
        return domainConfig;
    }
}
