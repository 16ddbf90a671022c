/*
 * Parameter holder for an alert, where initFromJson copies button, message and title from JSON.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class AlertTitans implements InitAPIModel {
	
	public String button;
	
	public String message;
	
	public String title;
	
	public AlertTitans() {
	}
	
	public AlertTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		// On null input the fields stay null; absent keys read as "".
		if (json == null)
			return;
		this.button = json.optString("button");
		this.message = json.optString("message");
		this.title = json.optString("title");
	}
}
