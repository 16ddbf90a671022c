// Stand-in for the event statistics SDK: the business details of a page track event.
package com.meituan.android.common.statistics.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class BusinessInfo {
    public String query_id;
    public String sort_id;
    public String keyword;
    public String deal_id;
    public String cat_id;
    public String coupon_id;
    public String order_id;
    public String region_id;
    public String poi_id;
    public Map<String, Object> custom;
    public Map<String, Object> ab_test;

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("query_id", query_id);
        json.put("sort_id", sort_id);
        json.put("keyword", keyword);
        json.put("deal_id", deal_id);
        json.put("cat_id", cat_id);
        json.put("coupon_id", coupon_id);
        json.put("order_id", order_id);
        json.put("region_id", region_id);
        json.put("poi_id", poi_id);
        if (custom != null) {
            json.put("custom", new JSONObject(custom));
        }
        if (ab_test != null) {
            json.put("ab_test", new JSONObject(ab_test));
        }
        return json;
    }
}
