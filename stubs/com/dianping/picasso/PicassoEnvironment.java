// Stand-in for the Picasso dynamic-view engine's environment (an outside SDK): the app id, engine
// version and context that PicassoManager.setPicassoEnvironment was given.
package com.dianping.picasso;

import android.content.Context;

public class PicassoEnvironment {

    public static Context globalContext;
    private static PicassoEnvironment environment;

    public int appID;
    public String picassoVersion = "1.0.0";

    static void set(Context context, int appID) {
        globalContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        environment = new PicassoEnvironment();
        environment.appID = appID;
    }

    public static PicassoEnvironment getPicassoEnvironment(Context context) {
        if (environment == null) {
            set(context, 0);
        }
        return environment;
    }
}
