/*
 * JSON-mapped result of saving a store: a list of MallPoi entries held in similars and an int
 * zbPoiId.
 */
package com.sankuai.meituan.pai.model.datarequest.mall.model;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

@JsonBean
public class StoreSaveResult {

	private List<MallPoi> similars;
	private int zbPoiId;

	public List<MallPoi> getSimilars() {
		return similars;
	}

	public void setSimilars(List<MallPoi> similars) {
		this.similars = similars;
	}

	public int getZbPoiId() {
		return zbPoiId;
	}

	public void setZbPoiId(int zbPoiId) {
		this.zbPoiId = zbPoiId;
	}

}
