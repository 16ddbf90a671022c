/*
 * Parameter holder for an action-sheet call; the JSON constructor fills the three strings through
 * initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class ActionSheetTitans implements InitAPIModel {
	
	public String cancelButton;
	
	public String selections;
	
	public String title;
	
	public ActionSheetTitans() {
	}
	
	public ActionSheetTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		// Null input leaves the fields null, while missing keys give empty strings.
		if (json == null)
			return;
		this.cancelButton = json.optString("cancelButton");
		this.selections = json.optString("selections");
		this.title = json.optString("title");
	}
}
