/*
 * Holds the action string for an unsubscribe call, copied from JSON by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class UnsubscribeTitans implements InitAPIModel {
	
	public String action;
	
	public UnsubscribeTitans() {
	}
	
	public UnsubscribeTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// A missing action gives "".
		this.action = json.optString("action");
	}
}
