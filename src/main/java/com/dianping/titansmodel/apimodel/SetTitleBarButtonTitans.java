/*
 * Holds the type, icon and text strings plus an integer disable value, all copied from JSON by
 * initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetTitleBarButtonTitans implements InitAPIModel {
	
	public String type;
	
	public int disable;
	
	public String icon;
	
	public String text;
	
	public SetTitleBarButtonTitans() {
	}
	
	public SetTitleBarButtonTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		this.type = json.optString("type");
		// Disable is read as an int here, whereas SetBarButtonTitans reads disable as a boolean.
		this.disable = json.optInt("disable");
		this.icon = json.optString("icon");
		this.text = json.optString("text");
	}
}
