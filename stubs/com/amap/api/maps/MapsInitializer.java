/*
 * Stand-in for the AMap SDK (MapsInitializer): the SDK's set-up: it keeps the application context (a map view hands it in too).
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {

    private static Context context;

    private MapsInitializer() {
    }

    public static void initialize(Context context) throws RemoteException {
        keep(context);
    }

    /** A map view hands its context in here. */
    static void keep(Context context) {
        MapsInitializer.context = context.getApplicationContext();
    }

    /** The application context kept: the app's resources for icons given by id. */
    public static Context getContext() {
        return context;
    }
}
