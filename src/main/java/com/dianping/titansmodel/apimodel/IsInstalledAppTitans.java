/*
 * Holds the scheme string for an installed-app check, copied from JSON by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class IsInstalledAppTitans implements InitAPIModel {
	
	public String scheme;
	
	public IsInstalledAppTitans() {
	}
	
	public IsInstalledAppTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// An absent key gives "", and null JSON leaves the field null.
		this.scheme = json.optString("scheme");
	}
}
