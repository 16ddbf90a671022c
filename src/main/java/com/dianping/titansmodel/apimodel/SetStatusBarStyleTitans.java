/*
 * Holds an integer style read from the JSON key "style".
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetStatusBarStyleTitans implements InitAPIModel {
	
	public int style;
	
	public SetStatusBarStyleTitans() {
	}
	
	public SetStatusBarStyleTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// A missing or non-numeric style yields 0, so absence can't be told apart from an explicit
		// 0.
		this.style = json.optInt("style");
	}
}
