/*
 * Reports whether the active network is mobile, Wi-Fi or absent. It uses a lazily created
 * singleton that keeps the Context passed on the first call; contexts passed on later calls are
 * ignored. The ConnectivityManager is looked up once and cached.
 */
package com.dianping.starman.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private static volatile NetworkUtil instance = null;

    private Context context;
    private ConnectivityManager connectivityManager;

    public enum NETWORK_TYPE {
        NO_NET, WIFI, MOBILE
    }


    private NetworkUtil() {
    }

    public static NetworkUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    // The instance is fully set up before it is assigned to the volatile field, so
                    // other threads never see it without a context.
                    NetworkUtil created = new NetworkUtil();
                    created.context = context;
                    instance = created;
                }
            }
        }
        return instance;
    }

    protected ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            try {
                // A failed lookup is swallowed and leaves the field null, so the next call tries
                // again and getNetworkType() reports NO_NET meanwhile.
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
            }
        }

        return connectivityManager;
    }

    public NETWORK_TYPE getNetworkType() {
        ConnectivityManager manager = getConnectivityManager();
        if (manager == null) {
            return NETWORK_TYPE.NO_NET;
        }

        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            // Network types other than mobile and Wi-Fi fall through to NO_NET, as does an
            // unavailable network.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return NETWORK_TYPE.MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_TYPE.WIFI;
            }
        }
        return NETWORK_TYPE.NO_NET;
    }

}
