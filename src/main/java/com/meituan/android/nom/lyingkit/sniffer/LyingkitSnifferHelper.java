package com.meituan.android.nom.lyingkit.sniffer;

import com.meituan.android.common.sniffer.SnifferProxy;

/**
 * Tells the sniffer what the kernel found: a fault of a call (its code, what it is, and the call's
 * service, api, alias and zone), a message, or a call that went well.
 */
public final class LyingkitSnifferHelper {
    private static final String BUSINESS = "lyingkit";
    private static final String MODULE = "kernel";

    private LyingkitSnifferHelper() {
    }

    public static void report(String type, String describe, LyingkitSnifferParams params) {
        SnifferProxy.getSniffer().smell(BUSINESS, MODULE, type, describe,
                params != null ? params.toMap().toString() : "");
    }

    public static void reportMessage(String type, String describe) {
        SnifferProxy.getSniffer().smell(BUSINESS, MODULE, type, describe, "");
    }

    public static void reportSuccess(String type, String describe) {
        SnifferProxy.getSniffer().normal(BUSINESS, MODULE, type);
    }
}
