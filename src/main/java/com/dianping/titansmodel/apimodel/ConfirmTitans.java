/*
 * Parameter holder for a confirm dialog, where initFromJson copies the cancel and OK button
 * labels, message and title from JSON.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class ConfirmTitans implements InitAPIModel {
	
	public String cancelButton;
	
	public String okButton;
	
	public String message;
	
	public String title;
	
	public ConfirmTitans() {
	}
	
	public ConfirmTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		// Null input keeps all four fields null, and a missing key becomes "".
		if (json == null)
			return;
		this.cancelButton = json.optString("cancelButton");
		this.okButton = json.optString("okButton");
		this.message = json.optString("message");
		this.title = json.optString("title");
	}
}
