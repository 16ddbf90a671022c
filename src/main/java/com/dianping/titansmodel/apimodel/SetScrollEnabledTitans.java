/*
 * Holds a boolean enabled value, read from JSON by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetScrollEnabledTitans implements InitAPIModel {
	
	public boolean enabled;
	
	public SetScrollEnabledTitans() {
	}
	
	public SetScrollEnabledTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// Unlike the int enabled fields in SetBouncesEnabledTitans and SetBarrageEnabledTitans,
		// this one is boolean, and an absent key gives false.
		this.enabled = json.optBoolean("enabled");
	}
}
