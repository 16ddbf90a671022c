package com.meituan.android.yoda;

import com.meituan.android.yoda.config.launch.ILaunchConfig;

/**
 * How a verification is shown: mode 0 opens the SDK's activity; any other mode shows it inside the
 * caller's activity, in the container view given as extra.
 */
public class YodaLaunchConfig extends ILaunchConfig.DefaultLaunchConfig {

    public static ILaunchConfig defaultConfig() {
        return new YodaLaunchConfig();
    }
}
