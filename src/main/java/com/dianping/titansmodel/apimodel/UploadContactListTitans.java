/*
 * Holds one extra string, copied from the JSON key "extra" by initFromJson.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class UploadContactListTitans implements InitAPIModel {
	
	public String extra;
	
	public UploadContactListTitans() {
	}
	
	public UploadContactListTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		// A missing key yields "", and null JSON leaves the field null.
		this.extra = json.optString("extra");
	}
}
