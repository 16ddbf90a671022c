/*
 * Holds the type string for an authorization-status query, copied from JSON by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class GetAuthorizationStatusTitans implements InitAPIModel {
	
	public String type;
	
	public GetAuthorizationStatusTitans() {
	}
	
	public GetAuthorizationStatusTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// A missing key yields "", and null JSON leaves the field null.
		this.type = json.optString("type");
	}
}
