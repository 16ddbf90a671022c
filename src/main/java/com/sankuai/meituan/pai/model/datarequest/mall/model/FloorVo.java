/*
 * JSON-mapped mall floor: the floor label and the StoreItem entries on that floor.
 */
package com.sankuai.meituan.pai.model.datarequest.mall.model;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

@JsonBean
public class FloorVo {
	private String floor;
	/**
	 * Null until set, so callers must check it before iterating.
	 */
	private List<StoreItem> poiList;

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public List<StoreItem> getPoiList() {
		return poiList;
	}

	public void setPoiList(List<StoreItem> poiList) {
		this.poiList = poiList;
	}

	
}
