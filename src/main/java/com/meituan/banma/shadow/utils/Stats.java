/*
 * Sends click events to the statistics channel the caller names, nesting any custom values under a
 * "custom" key.
 */
package com.meituan.banma.shadow.utils;

import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

public class Stats {
    public static String KEY_IS_MAIN_THREAD = "KEY_IS_MAIN_THREAD";
    public static String KEY_SNIFF_COST = "KEY_SNIFF_COST";
    public static String KEY_REPORT = "KEY_REPORT";

    public static String BID_SHADOW_SNIFF = "b_crowdsource_225bsyda_mc";

    public static String CID_SHADOW_SNIFF_CS = "c_iq3hazn7";

    public static final String CHANNEL_CS = "crowdsource";
    public static final String CHANNEL_HB = "homebrew";

    /**
     * With a non-null map the event carries {"custom": map}; with null it carries no extra values.
     * The first argument to writeModelClick is always empty.
     */
    public static void ce(String bid, String cid, Map custom, String channel) {
        if (custom != null) {
            Map<String, Object> valLab = new HashMap<>();
            valLab.put("custom", custom);
            Statistics.getChannel(channel).writeModelClick("", bid, valLab, cid);
        } else {
            Statistics.getChannel(channel).writeModelClick("", bid, null, cid);
        }
    }
}
