/*
 * Holds one url string, copied from the JSON key "url" by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class OpenSchemeTitans implements InitAPIModel {
	
	public String url;
	
	public OpenSchemeTitans() {
	}
	
	public OpenSchemeTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		// Null input leaves url null rather than "".
		if (json == null)
			return;
		this.url = json.optString("url");
	}
}
