/*
 * Holds request parameters read from JSON by initFromJson, which the JSON constructor calls: url,
 * method, a data string and an integer cacheType.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class MapiTitans implements InitAPIModel {
	
	public String data;
	
	public int cacheType;
	
	public String method;
	
	public String url;
	
	public MapiTitans() {
	}
	
	public MapiTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		if (json == null)
			return;
		this.data = json.optString("data");
		// An absent cacheType reads as 0, and absent strings read as "".
		this.cacheType = json.optInt("cacheType");
		this.method = json.optString("method");
		this.url = json.optString("url");
	}
}
