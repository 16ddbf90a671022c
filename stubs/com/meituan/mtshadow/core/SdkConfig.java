// Stand-in for the MTShadow risk SDK's settings: the debug switch that the host sets.
package com.meituan.mtshadow.core;

public class SdkConfig {
    private static volatile boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
