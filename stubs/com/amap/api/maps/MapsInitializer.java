/*
 * Stand-in for the AMap SDK (MapsInitializer): the SDK's set-up: it keeps the application context.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {

    private static Context context;

    private MapsInitializer() {
    }

    public static void initialize(Context context) throws RemoteException {
        MapsInitializer.context = context.getApplicationContext();
    }
}
