/*
 * A request model with no parameters; initFromJson ignores its input, so both constructors build
 * identical empty objects.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class GetUserInfoTitans implements InitAPIModel {
	
	public GetUserInfoTitans() {
	}
	
	public GetUserInfoTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
	}
}
