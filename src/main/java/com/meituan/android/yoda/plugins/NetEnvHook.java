package com.meituan.android.yoda.plugins;

/**
 * The server environment the app runs against: 1 prod, 2 staging, 3 dev, 3 to 5 test kinds.
 */
public class NetEnvHook {
    public int getNetEnv() {
        return 1;
    }
}
