/*
 * Holds the text, icon and type strings plus a boolean disable flag for a bar button, all copied
 * from JSON.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetBarButtonTitans implements InitAPIModel {
	
	public String text;
	
	public String icon;
	
	public boolean disable;
	
	public String type;
	
	public SetBarButtonTitans() {
	}
	
	public SetBarButtonTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		this.text = json.optString("text");
		this.icon = json.optString("icon");
		// Disable is read as a boolean here, and an absent key gives false.
		this.disable = json.optBoolean("disable");
		this.type = json.optString("type");
	}
}
