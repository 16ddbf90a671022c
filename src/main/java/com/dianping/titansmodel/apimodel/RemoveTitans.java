/*
 * Holds the key string for a remove call, copied from JSON by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class RemoveTitans implements InitAPIModel {
	
	public String key;
	
	public RemoveTitans() {
	}
	
	public RemoveTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// An absent key gives "", not null.
		this.key = json.optString("key");
	}
}
