/*
 * Holds an action name and a data string for a publish call, both copied from JSON.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class PublishTitans implements InitAPIModel {
	
	public String data;
	
	public String action;
	
	public PublishTitans() {
	}
	
	public PublishTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		// Null input leaves both fields null.
		if (json == null)
			return;
		this.data = json.optString("data");
		this.action = json.optString("action");
	}
}
