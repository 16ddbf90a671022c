/*
 * Bundles the log part and the statistics part of one report and serializes both under the keys
 * logan and ocean.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

import org.json.JSONObject;

public class InfoReport {

    public InfoReportLogan logan;
    public InfoReportOcean ocean;

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A missing part is written as an empty string rather than omitted, and each part's
            // own toJson result is stored as a value, not merged in; any exception returns null.
            jsonObject.put("logan", logan == null ? "" : logan.toJson());
            jsonObject.put("ocean", ocean == null ? "" : ocean.toJson());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }
}
