/*
 * Holds an integer enabled value from JSON, set by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetBouncesEnabledTitans implements InitAPIModel {
	
	public int enabled;
	
	public SetBouncesEnabledTitans() {
	}
	
	public SetBouncesEnabledTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// The value is stored as an int, not a boolean, and an absent key gives 0.
		this.enabled = json.optInt("enabled");
	}
}
