package com.dianping.util;

/**
 * The gate of the libraries' debug screens: a build that sets flag to Integer.MAX_VALUE closes
 * them as they open.
 */
public final class DebugGate {

    public static int flag = 0;

    private DebugGate() {
    }
}
