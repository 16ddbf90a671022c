/*
 * Keeps the CallerPackage of each running verification in a static concurrent map keyed by request
 * code, so any page can find its data from its request code alone.
 */
package com.meituan.android.yoda.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The caller packages of the verifications under way, by request code.
 */
public final class Global {
    private static final ConcurrentHashMap<String, CallerPackage> packages = new ConcurrentHashMap<>();

    private Global() {
    }

    /**
     * A null code or package is skipped rather than stored, because ConcurrentHashMap refuses
     * nulls. A repeated code replaces the earlier package.
     */
    public static void put(String requestCode, CallerPackage callerPackage) {
        if (requestCode != null && callerPackage != null) {
            packages.put(requestCode, callerPackage);
        }
    }

    public static CallerPackage get(String requestCode) {
        return requestCode == null ? null : packages.get(requestCode);
    }

    public static CallerPackage remove(String requestCode) {
        return requestCode == null ? null : packages.remove(requestCode);
    }
}
