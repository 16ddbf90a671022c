/*
 * Holds the process-wide launch config: a default built once when the class loads, and an optional
 * override that getConfig prefers. setConfig(null) clears the override, so getConfig falls back to
 * the default.
 */
package com.meituan.android.yoda.config.launch;

import android.support.annotation.Nullable;

import com.meituan.android.yoda.YodaLaunchConfig;

public class LaunchConfigEntrance {

    private static ILaunchConfig defaultConfig = YodaLaunchConfig.defaultConfig();
    private static ILaunchConfig overrideConfig;


    private LaunchConfigEntrance() {
    }

    public static ILaunchConfig getConfig() {
        return overrideConfig != null ? overrideConfig : defaultConfig;
    }

    public static void setConfig(@Nullable ILaunchConfig config) {
        resetConfig();
        overrideConfig = config;
    }

    public static void resetConfig() {
        overrideConfig = null;
    }
}
