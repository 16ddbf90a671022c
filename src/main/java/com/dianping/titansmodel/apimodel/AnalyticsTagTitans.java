/*
 * Carries the channel, key and value strings for an analytics tag, copied from JSON by
 * initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class AnalyticsTagTitans implements InitAPIModel {
	
	public String channel;
	
	public String key;
	
	public String value;
	
	public AnalyticsTagTitans() {
	}
	
	public AnalyticsTagTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		// Null JSON is ignored, and each missing key yields an empty string.
		if (json == null)
			return;
		this.channel = json.optString("channel");
		this.key = json.optString("key");
		this.value = json.optString("value");
	}
}
