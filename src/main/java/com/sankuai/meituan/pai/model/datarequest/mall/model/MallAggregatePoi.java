/*
 * JSON-mapped POI entry with name, address, phone, distance, coordinates and a count of child POIs
 * for aggregate entries. equals and hashCode use the same eight fields, so the class behaves
 * consistently as a key in hash-based sets and maps.
 */
package com.sankuai.meituan.pai.model.datarequest.mall.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * POI实体
 */
@JsonBean
public class MallAggregatePoi {

	/**
	 * pois
	 */
	public static final int TYPE_POIS = 0;
	/**
	 * poi
	 */
	public static final int TYPE_POI = 1;

	private long poiId;
	private String pointName;
	private String address;
	private String phone;
	private int distance;
	private double longitude;
	private double latitude;
	private int childCount;// 如果是pois，则当前pois的子pois的数量

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass means a subclass instance never equals a MallAggregatePoi.
		if (o == null || getClass() != o.getClass()) return false;

		MallAggregatePoi poi = (MallAggregatePoi) o;

		if (poiId != poi.poiId) return false;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
		// the doubleToLongBits values used by hashCode.
		if (Double.compare(poi.latitude, latitude) != 0) return false;
		if (Double.compare(poi.longitude, longitude) != 0) return false;
		if (distance != poi.distance) return false;
		if (childCount != poi.childCount) return false;
		// A null string equals only another null.
		if (address != null ? !address.equals(poi.address) : poi.address != null) return false;
		if (pointName != null ? !pointName.equals(poi.pointName) : poi.pointName != null)
			return false;
		if (phone != null ? !phone.equals(poi.phone) : poi.phone != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		temp = Double.doubleToLongBits(latitude);
		// Folds the 64-bit pattern into 32 bits by XORing the high and low halves. For example,
		// the bits 0x0000000100000002 give 1 ^ 2 = 3.
		result = (int) (temp ^ (temp >>> 32));
		
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		// The cast keeps only the low 32 bits of poiId. Ids that differ only above bit 31
		// therefore hash alike, which is allowed because equals still tells them apart.
		result = 31 * result + (int) poiId;
		result = 31 * result + (pointName != null ? pointName.hashCode() : 0);
		result = 31 * result + distance;
		result = 31 * result + childCount;
		result = 31 * result + (address != null ? address.hashCode() : 0);
		result = 31 * result + (phone != null ? phone.hashCode() : 0);

		return result;
	}
}
