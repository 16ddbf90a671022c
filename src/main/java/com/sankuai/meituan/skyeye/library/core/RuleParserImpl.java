/*
 * Parses the JSON report rules and answers whether a module, and a type within it, may report.
 * updateRules swaps a newly parsed object, or null, into a volatile field, and each rule() call
 * reads that field once. A concurrent update therefore gives a lookup either the old rules or the
 * new ones, never a half-built object. isEnabled checks the module's switch and its minimum app
 * version, and allow adds the per-type switch on top.
 */
package com.sankuai.meituan.skyeye.library.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The report rules: {"module": {"enabled": false, "types": {"type": false}, "minVersion": "x"}}.
 * A module or type the rules don't name is allowed; so is everything while there are no rules.
 */
final class RuleParserImpl implements IRuleParser {
    private final String version;
    private volatile JsonObject rules;

    RuleParserImpl(String version, String rawRuleConfig) {
        this.version = version;
        updateRules(rawRuleConfig);
    }

    void updateRules(String rawRuleConfig) {
        JsonObject parsed = null;
        try {
            // Null input, or a parse result that is not an object (such as a JSON array), leaves
            // the rules null, which allows everything.
            JsonElement element = rawRuleConfig == null ? null : new JsonParser().parse(rawRuleConfig);
            if (element != null && element.isJsonObject()) {
                parsed = element.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // broken rules are no rules
        }
        rules = parsed;
    }

    boolean isEnabled(String module) {
        JsonObject rule = rule(module);
        if (rule == null) {
            return true;
        }
        // An "enabled" key set to true falls through to the version check; only an explicit false
        // blocks the module.
        if (rule.has("enabled") && !rule.get("enabled").getAsBoolean()) {
            return false;
        }
        // Example: app version "10.2" against minVersion "10.10" compares 2 with 10 and gets a
        // negative result, so the module is off. A plain string comparison would have ranked
        // "10.2" higher.
        return !rule.has("minVersion") || compareVersions(version, rule.get("minVersion").getAsString()) >= 0;
    }

    @Override
    public boolean allow(String module, String type, boolean autoReport) {
        if (!isEnabled(module)) {
            return false;
        }
        JsonObject rule = rule(module);
        // A null type, or a module rule without "types", is allowed once the module itself has
        // passed.
        if (rule == null || type == null || !rule.has("types")) {
            return true;
        }
        JsonObject types = rule.getAsJsonObject("types");
        return !types.has(type) || types.get(type).getAsBoolean();
    }

    private JsonObject rule(String module) {
        JsonObject current = rules;
        if (current == null || module == null || !current.has(module) || !current.get(module).isJsonObject()) {
            return null;
        }
        return current.getAsJsonObject(module);
    }

    /** Compares dotted version names part by part; missing parts count as 0. */
    private static int compareVersions(String a, String b) {
        String[] pa = (a == null ? "" : a).split("\\.");
        String[] pb = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Non-numeric parts such as "beta", and numbers too large for an int, parse as 0. So
            // "1.0.beta" equals "1": both become 1, 0, 0.
            int x = i < pa.length ? parse(pa[i]) : 0;
            int y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
