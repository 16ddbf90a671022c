/*
 * Stand-in for the app's developer kit (CustomLocationSwitch), not in the program: whether a picked location
 * replaces real fixes; off unless a developer turns it on.
 */
package com.sankuai.meituan.dev.customLocation;

public final class CustomLocationSwitch {

    private static volatile boolean enabled;

    private CustomLocationSwitch() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
