/*
 * Holds an integer type for a city-picking call, read from JSON.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class PickCityTitans implements InitAPIModel {
	
	public int type;
	
	public PickCityTitans() {
	}
	
	public PickCityTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// An absent or non-numeric type becomes 0.
		this.type = json.optInt("type");
	}
}
