/*
 * JSON-mapped store inside a mall, with smId, poiId, name and floor label; FloorVo groups these
 * entries by floor.
 */
package com.sankuai.meituan.pai.model.datarequest.mall.model;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class StoreItem {
	private long smId;
	private long poiId;
	private String pointName;
	/**
	 * The floor is a free string label, so sorting or matching floors works on text, not on
	 * numbers.
	 */
	private String floor;

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public long getSmId() {
		return smId;
	}

	public void setSmId(long smId) {
		this.smId = smId;
	}

}
