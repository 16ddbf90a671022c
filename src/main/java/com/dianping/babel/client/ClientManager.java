/*
 * Process-wide singleton that holds the Context and MApiService passed to init and lazily builds
 * one shared MApiClient from them. init must run before the first getMapiClient call, because the
 * client is built from whatever the fields hold at that moment and is never rebuilt afterwards.
 */
package com.dianping.babel.client;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;

public class ClientManager {

    private ClientManager() {
    }

    public static ClientManager getInstance() {
        return Holder.instance;
    }

    private Context context;

    private MApiService mapiService;

    /**
     * volatile so that the double-checked locking in getMapiClient publishes a fully constructed
     * client to other threads.
     */
    private volatile MApiClient mapiClient;

    public Context getContext() {
        return context;
    }

    public void init(Context context, MApiService mapiService) {
        this.context = context;
        this.mapiService = mapiService;
    }

    public MApiClient getMapiClient() {
        if (mapiClient == null) {
            synchronized (ClientManager.class) {
                if (mapiClient == null) {
                    mapiClient = new MApiClient(mapiService, context);
                }
            }
        }
        return mapiClient;
    }

    public static class Holder {
        static ClientManager instance = new ClientManager();
    }
}
