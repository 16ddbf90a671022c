/*
 * Holds the title and subtitle strings for a title update, copied from JSON by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetTitleTitans implements InitAPIModel {
	
	public String subtitle;
	
	public String title;
	
	public SetTitleTitans() {
	}
	
	public SetTitleTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// A missing subtitle yields "", not null.
		this.subtitle = json.optString("subtitle");
		this.title = json.optString("title");
	}
}
