/*
 * A request model with no parameters; initFromJson ignores its input, so both constructors build
 * identical empty objects.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class GetContactListTitans implements InitAPIModel {
	
	public GetContactListTitans() {
	}
	
	public GetContactListTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
	}
}
