package com.sankuai.meituan.pai.model.datarequest.mall.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * A kind of store that may be recorded in a mall: its name and the type id that the save sends.
 */
@JsonBean
public class StoreCategory {

	private String name;
	private int typeId;

	public String getName() {
		return name;
	}

	public int getTypeId() {
		return typeId;
	}
}
