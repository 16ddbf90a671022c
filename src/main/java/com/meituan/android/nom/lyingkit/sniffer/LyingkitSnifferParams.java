/*
 * Immutable value holding a class name, method name, alias and zone, which toMap flattens into
 * string pairs.
 */
package com.meituan.android.nom.lyingkit.sniffer;

import com.meituan.android.nom.lyingkit.LyingkitZone;

import java.util.HashMap;
import java.util.Map;

public final class LyingkitSnifferParams {
    private final String className;
    private final String methodName;
    private final String alias;
    private final LyingkitZone zone;

    public LyingkitSnifferParams(String className, String methodName, LyingkitZone zone, String alias) {
        this.className = className;
        this.methodName = methodName;
        this.zone = zone;
        this.alias = alias;
    }

    /**
     * Builds a new four-entry map on each call; a null zone gives an empty zoneName, while other
     * null fields are stored as null.
     */
    public Map<String, String> toMap() {
        Map<String, String> result = new HashMap<>(8);
        result.put("className", className);
        result.put("methodName", methodName);
        result.put("alias", alias);
        result.put("zoneName", zone != null ? zone.getName() : "");
        return result;
    }
}
