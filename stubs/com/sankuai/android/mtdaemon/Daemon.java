// Stand-in for the keep-alive daemon library: a host process keeper that is not rebuilt here.
// Starting it does nothing.
package com.sankuai.android.mtdaemon;

import android.content.Context;

public class Daemon {
    public static void start(Context context) {
    }
}
