/*
 * Serializable holder for a new mall before it is saved, with a getter and setter for every field
 * and no checks or derived values.
 */
package com.sankuai.meituan.pai.model.datarequest.mall.model;

import java.io.Serializable;

/**
 * A new mall as the new mall page saves it (place and adjusted place in microdegrees, accuracy in
 * metres, phone, kind of point); the similar page shows its name.
 */
public class NewMallSavePoi implements Serializable {

	private String pointName;
	private String address;
	/**
	 * Latitude and longitude hold the located place, and the adjust fields hold a second, adjusted
	 * place in the same unit; the two pairs are set independently.
	 */
	private int latitude;
	private int longitude;
	private int adjustLatitude;
	private int adjustLongitude;
	private int accuracy;
	private String phone;
	/**
	 * Unlike StoreSavePoi, there is no parentId, floor or typeId here.
	 */
	private int type;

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

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getAdjustLatitude() {
		return adjustLatitude;
	}

	public void setAdjustLatitude(int adjustLatitude) {
		this.adjustLatitude = adjustLatitude;
	}

	public int getAdjustLongitude() {
		return adjustLongitude;
	}

	public void setAdjustLongitude(int adjustLongitude) {
		this.adjustLongitude = adjustLongitude;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
