/*
 * Holds the token and newtoken strings from JSON for an account update.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class UpdateAccountTitans implements InitAPIModel {
	
	public String newtoken;
	
	public String token;
	
	public UpdateAccountTitans() {
	}
	
	public UpdateAccountTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// Both are read with optString, so missing values arrive as empty strings.
		this.newtoken = json.optString("newtoken");
		this.token = json.optString("token");
	}
}
