/*
 * Holds the action string for a subscribe call, copied from JSON by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SubscribeTitans implements InitAPIModel {
	
	public String action;
	
	public SubscribeTitans() {
	}
	
	public SubscribeTitans(JSONObject json) {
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
