/*
 * Holds a key and a string value to store, both copied from JSON.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class StoreTitans implements InitAPIModel {
	
	public String value;
	
	public String key;
	
	public StoreTitans() {
	}
	
	public StoreTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// Absent keys give "", and null JSON leaves both fields null.
		this.value = json.optString("value");
		this.key = json.optString("key");
	}
}
