/*
 * Holds a url and an integer toHome value for a scheme jump, both read from JSON.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class JumpToSchemeTitans implements InitAPIModel {
	
	public int toHome;
	
	public String url;
	
	public JumpToSchemeTitans() {
	}
	
	public JumpToSchemeTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// A missing or non-numeric toHome yields 0.
		this.toHome = json.optInt("toHome");
		this.url = json.optString("url");
	}
}
