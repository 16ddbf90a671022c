// Stand-in for the static-resource tunnel SDK's entry (com.sankuai.statictunnel, not in the first
// commit and served by no registry): keeps the application context its host hands it.
package com.sankuai.statictunnel;

import android.content.Context;

public class StaticTunnel {
    private static volatile Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
