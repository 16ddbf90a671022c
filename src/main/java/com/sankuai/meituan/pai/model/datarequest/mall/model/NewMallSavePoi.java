package com.sankuai.meituan.pai.model.datarequest.mall.model;

import java.io.Serializable;

/**
 * A new mall as the new mall page saves it; the similar page shows its name.
 */
public class NewMallSavePoi implements Serializable {

	private String pointName;
	private String address;

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
