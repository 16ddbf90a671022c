/*
 * Holds one integer flag, read from the JSON key "flag" by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetNavigationBarHiddenTitans implements InitAPIModel {
	
	public int flag;
	
	public SetNavigationBarHiddenTitans() {
	}
	
	public SetNavigationBarHiddenTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// An absent or non-numeric flag becomes 0.
		this.flag = json.optInt("flag");
	}
}
