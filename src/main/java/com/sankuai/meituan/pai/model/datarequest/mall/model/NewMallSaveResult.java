/*
 * JSON-mapped result of saving a new mall: an int zbPoiId and a list of MallPoi entries held in
 * similars.
 */
package com.sankuai.meituan.pai.model.datarequest.mall.model;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

@JsonBean
public class NewMallSaveResult {

	private int zbPoiId;
	private List<MallPoi> similars;

	public int getZbPoiId() {
		return zbPoiId;
	}

	public void setZbPoiId(int zbPoiId) {
		this.zbPoiId = zbPoiId;
	}

	public List<MallPoi> getSimilars() {
		return similars;
	}

	public void setSimilars(List<MallPoi> similars) {
		this.similars = similars;
	}

	
}
