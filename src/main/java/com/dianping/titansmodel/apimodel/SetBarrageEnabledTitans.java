/*
 * Holds barrage settings read from JSON: a double yPercent, the send and request URLs, and an
 * integer enabled value.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetBarrageEnabledTitans implements InitAPIModel {
	
	public double yPercent;
	
	public String sendURL;
	
	public String requestURL;
	
	public int enabled;
	
	public SetBarrageEnabledTitans() {
	}
	
	public SetBarrageEnabledTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// optDouble yields NaN, not 0, when yPercent is absent or not numeric.
		this.yPercent = json.optDouble("yPercent");
		this.sendURL = json.optString("sendURL");
		this.requestURL = json.optString("requestURL");
		this.enabled = json.optInt("enabled");
	}
}
