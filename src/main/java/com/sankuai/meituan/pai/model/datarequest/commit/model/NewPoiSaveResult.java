/*
 * JSON-mapped result of saving a new POI: a long zbPoiId and a list of StreetPoi entries held in
 * similars.
 */
package com.sankuai.meituan.pai.model.datarequest.commit.model;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;

import java.util.List;

@JsonBean
public class NewPoiSaveResult {
	private long zbPoiId;
	/**
	 * Null until set, so callers must check it before iterating.
	 */
	private List<StreetPoi> similars;

	public long getZbPoiId() {
		return zbPoiId;
	}

	public void setZbPoiId(long zbPoiId) {
		this.zbPoiId = zbPoiId;
	}

	public List<StreetPoi> getSimilars() {
		return similars;
	}

	public void setSimilars(List<StreetPoi> similars) {
		this.similars = similars;
	}

}
