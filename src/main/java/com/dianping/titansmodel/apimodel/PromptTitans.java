/*
 * Parameter holder for a text prompt; initFromJson copies six strings from JSON keys of the same
 * names: the cancel and OK labels, placeholder, text, message and title.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class PromptTitans implements InitAPIModel {
	
	public String cancelButton;
	
	public String okButton;
	
	public String placeholder;
	
	public String text;
	
	public String message;
	
	public String title;
	
	public PromptTitans() {
	}
	
	public PromptTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		// With null input all six fields stay null; otherwise each absent key becomes an empty
		// string.
		if (json == null)
			return;
		this.cancelButton = json.optString("cancelButton");
		this.okButton = json.optString("okButton");
		this.placeholder = json.optString("placeholder");
		this.text = json.optString("text");
		this.message = json.optString("message");
		this.title = json.optString("title");
	}
}
