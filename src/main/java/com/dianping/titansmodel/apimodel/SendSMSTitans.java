/*
 * Holds the content and recipients strings for an SMS request, both read from JSON by
 * initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SendSMSTitans implements InitAPIModel {
	
	public String content;
	
	public String recipients;
	
	public SendSMSTitans() {
	}
	
	public SendSMSTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		this.content = json.optString("content");
		// Recipients stays a single string, since no list parsing happens here.
		this.recipients = json.optString("recipients");
	}
}
