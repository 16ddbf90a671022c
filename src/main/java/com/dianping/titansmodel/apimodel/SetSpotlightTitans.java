/*
 * Holds six strings read from JSON keys of the same names: thumbnail, webpageURL, keywords,
 * scheme, contentDescription and title.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public final class SetSpotlightTitans implements InitAPIModel {
	
	public String thumbnail;
	
	public String webpageURL;
	
	public String keywords;
	
	public String scheme;
	
	public String contentDescription;
	
	public String title;
	
	public SetSpotlightTitans() {
	}
	
	public SetSpotlightTitans(JSONObject json) {
		initFromJson(json);
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		// Null input leaves all fields null; otherwise each missing key becomes "".
		if (json == null)
			return;
		this.thumbnail = json.optString("thumbnail");
		this.webpageURL = json.optString("webpageURL");
		// Keywords are kept as one string with no splitting.
		this.keywords = json.optString("keywords");
		this.scheme = json.optString("scheme");
		this.contentDescription = json.optString("contentDescription");
		this.title = json.optString("title");
	}
}
