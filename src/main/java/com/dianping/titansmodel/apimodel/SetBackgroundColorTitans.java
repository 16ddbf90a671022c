/*
 * Holds one color string from the JSON key "color", set by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetBackgroundColorTitans implements InitAPIModel {
	
	public String color;
	
	public SetBackgroundColorTitans() {
	}
	
	public SetBackgroundColorTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// The color is kept as raw text, and a missing key gives "".
		this.color = json.optString("color");
	}
}
