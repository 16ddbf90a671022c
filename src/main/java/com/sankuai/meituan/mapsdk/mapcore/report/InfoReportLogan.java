package com.sankuai.meituan.mapsdk.mapcore.report;

import org.json.JSONObject;

/**
 * The log line of a report: a tag and a message, written to the Logan log.
 */
public class InfoReportLogan {

    public String tag;
    public String message;

    public InfoReportLogan(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tag", tag);
            jsonObject.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return jsonObject.toString();
    }
}
