/*
 * Holds global SDK settings that the network layer reads, and a static initializer sets BASE_URL
 * and DEBUG from SDK_VERSION once, when the class loads.
 */
package com.meituan.banma.shadow.model;

public class BaseConfig {
    public static String BASE_URL = "https://shadow.example/";
    public static boolean DEBUG;
    public static String SDK_VERSION = "3.9.4";
    public static int TIMEOUT = 20;

    // The version suffix selects the backend environment.
    static {
        // With SDK_VERSION "3.9.4" neither suffix matches, so the release branch runs.
        if (SDK_VERSION.contains("-debug")) {
            BASE_URL = "http://203.0.113.92:9101/";
            DEBUG = true;
        } else if (SDK_VERSION.contains("-st")) {
            BASE_URL = "https://shadow-st.example/";
            DEBUG = true;
        } else {
            BASE_URL = "https://shadow.example/";
            DEBUG = false;
        }
    }
}
