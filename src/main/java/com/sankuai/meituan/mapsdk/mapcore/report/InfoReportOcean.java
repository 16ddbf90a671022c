/*
 * Holds the ids and extra fields of one statistics event and turns them into a flat JSON object
 * with a nested extras object.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

import java.util.Map;

import org.json.JSONObject;

public class InfoReportOcean {

    /**
     * 渠道ID
     */
    public String channelId;
    /**
     * 页面id
     */
    public String pageId;
    /**
     * 事件id
     */
    public String eventId;
    /**
     * 扩展字段
     */
    public Map<String, Object> extras;

    /**
     * The extras map is kept by reference, so later changes the caller makes to it show up in
     * toJson and in what ReportManager sends.
     */
    public InfoReportOcean(String channelId, String pageId, String eventId, Map<String, Object> extras) {
        this.channelId = channelId;
        this.pageId = pageId;
        this.eventId = eventId;
        this.extras = extras;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelId", channelId);
            jsonObject.put("pageId", pageId);
            jsonObject.put("eventId", eventId);
            // Without extras the key is left out entirely. Each value is put as is, so a NaN or
            // infinite double makes JSONObject throw and the whole result becomes an empty string.
            if (this.extras != null) {
                JSONObject extras = new JSONObject();
                for (Map.Entry<String, Object> entry : this.extras.entrySet()) {
                    extras.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("extras", extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return jsonObject.toString();
    }
}
