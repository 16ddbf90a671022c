/*
 * Holds a single modal flag for closing a window, set from JSON.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class CloseWindowTitans implements InitAPIModel {
	
	public boolean modal;
	
	public CloseWindowTitans() {
	}
	
	public CloseWindowTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// Read from the key "isModal", not "modal"; an absent key gives false.
		this.modal = json.optBoolean("isModal");
	}
}
